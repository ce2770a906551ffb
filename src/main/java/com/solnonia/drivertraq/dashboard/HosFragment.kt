package com.solnonia.drivertraq.dashboard

import androidx.core.app.k
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.vtlib.util.DriverDailyManager
import io.reactivex.functions.Consumer
import org.joda.time.LocalDate

internal open class HosFragment {

    /**
     * The emitted value is ignored. Every emission calls the target with 0.
     */
    class ResetConsumer<T>(private val target: k) : Consumer<Long?> {
        override fun accept(l: Long?) {
            target.a(0)
        }
    }

    /**
     * Keeps only dailies that DriverDailyManager does not mark as excluded.
     */
    object IncludedDailyFilter : (IDriverDaily) -> Boolean {
        override fun invoke(daily: IDriverDaily): Boolean = !DriverDailyManager.isExcluded(daily)
    }

    /**
     * The result may be null when the daily carries no local date.
     */
    object DailyDateSelector : (IDriverDaily) -> LocalDate? {
        override fun invoke(daily: IDriverDaily): LocalDate? = daily.getLocalDate()
    }

    object AssetNotesSelector : (IAsset) -> String? {
        override fun invoke(asset: IAsset): String? = asset.getNotes()
    }

}
