/*
 * Asks the driver to confirm switching the current daily to a state's intrastate cycle. onCreate
 * captures the daily for the current moment and the State from the launching intent. On OK, the
 * click handler looks up the state's cycle with the same length as the daily's USA cycle. If one
 * is found, it saves the cycle to preferences and the daily, persists the daily and requests an
 * incremental sync.
 */
package com.solnonia.vtlib.activities

import android.os.Bundle
import android.view.View
import com.solnonia.hos.drivelimits.DriveLimits
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.State
import com.solnonia.vtlib.R
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.util.BaseDialogActivity
import com.solnonia.vtlib.util.BaseDialogActivity.ButtonType
import org.joda.time.DateTime

class SwitchToIntrastateDialogActivity : BaseDialogActivity() {
    private lateinit var daily: IDriverDaily
    private lateinit var state: State

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val currentDaily = hosAlgorithm.getDailyAt(DateTime.now())
        daily = currentDaily
        // Callers must put a State extra under stateKey(); without it this cast throws. The daily
        // was fixed above, so a later confirmation still updates the daily that was current when
        // the dialog opened.
        state = intent.getSerializableExtra(ARG_STATE) as State

        title = getString(R.string.switch_to_intrastate_title)

        setMessage(getString(R.string.switch_to_intrastate_message))

        setFinishOnTouchOutside(false)
        setPositiveButton(getString(android.R.string.ok), View.VISIBLE)
        setNegativeButton(getString(android.R.string.cancel), View.VISIBLE)
    }

    override fun onDialogButtonClick(v: View, buttonType: ButtonType) {
        if (buttonType == ButtonType.POSITIVE) {
            val cycleDays = daily.getDriveLimits(Country.USA).cycleDays
            // Matching is by day count: if the USA limits give an 8-day cycle, only the state's
            // 8-day cycle can be picked. With no match nothing is changed, and the base click
            // handling below still runs.
            val cycle = DriveLimits.factory.findCycle(state, cycleDays.days)

            if (cycle != null) {
                userPrefs.setUsaCycle(cycle)
                daily.secondaryCycle = cycle
                appComponent.driverDailyManager.updateDaily(userSession, daily)
                appComponent.syncHelper.requestSync(RequestType.INCREMENTAL_SYNC, userSession)
            }
        }

        super.onDialogButtonClick(v, buttonType)
    }

    companion object {
        private const val ARG_STATE = "ARG_STATE"
        fun stateKey(): String = ARG_STATE
    }
}
