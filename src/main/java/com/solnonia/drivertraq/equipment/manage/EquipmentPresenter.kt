/*
 * Loads the assets visible to the foreground session's device ids on the io scheduler, keeps the
 * full list, and sends a name-filtered copy to the view on the main thread. A ContentObserver on
 * the asset provider uri reruns the load when that data changes; onStop registers it and
 * onAddAssetClicked unregisters it. onSearchQueryChanged only stores the query, and onDestroy
 * applies it to the cached list, so the filter can be reapplied without reloading. Several other
 * methods forward straight to a view method, to syncHelper or to equipmentUtil.
 */
package com.solnonia.drivertraq.equipment.manage

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.scheduler.SchedulerProvider
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.AssetManager
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

open class EquipmentPresenter(private val equipmentView: EquipmentContract.EquipmentView,
                         private val contentResolver: ContentResolver,
                         private val equipmentUtil: AssetManager,
                         private val foregroundUserSession: IUserSession,
                         private val schedulerProvider: SchedulerProvider,
                         private val syncHelper: SyncHelper) : EquipmentContract.Presenter {

    /**
     * Handler() binds to the looper of the thread that constructs the presenter, so callbacks run
     * there, and that thread must have a looper.
     */
    private val observer = object : ContentObserver(
            Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // The observer is registered with notifyForDescendants false, so only changes to this
            // exact uri are delivered, and the equality check skips any other uri.
            if (uri == ProviderContract.AssetContract.getUri()) {
                onRefresh()
            }
        }

        override fun onChange(selfChange: Boolean) {
            // Callbacks that carry no uri are treated as asset changes and always trigger a
            // refresh.
            onChange(selfChange, ProviderContract.AssetContract.getUri())
        }
    }

    private var disposable: Disposable? = null
    private var searchKey: String? = null
    /**
     * Holds the last unfiltered load and stays null until the first load finishes, while searchKey
     * stays null until the first query arrives.
     */
    private var equipments: List<IAsset>? = null

    override fun onStart() {
        equipmentView.showLoading()
    }

    override fun onAssetAdded(equipment: IAsset) {
        equipmentView.showDeleteConfirmation(equipment)
    }

    override fun onSessionChanged(userSession: IUserSession) {
        // Uses the session passed in, not foregroundUserSession, which only decides whose device
        // ids are loaded.
        syncHelper.startAssetSync(RequestType.INCREMENTAL_SYNC, userSession)
    }

    override fun onSearchQueryChanged(searchKey: String) {
        this.searchKey = searchKey
    }

    override fun onRefresh() {
        // Returns while a load is still running; once the observable completes, its disposable
        // reports disposed, so a later change starts a new load.
        if (disposable != null && disposable!!.isDisposed.not()) {
            return
        }

        equipmentView.showError()

        // The lookup runs on the io scheduler and its result arrives on the main thread, where it
        // replaces equipments and onDestroy filters and shows it.
        disposable = Observable
                .fromCallable {
                    equipmentUtil
                            .findAssetsByVisibilitySets(foregroundUserSession.deviceIds)
                }
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe {
                    equipments = it
                    onDestroy()
                }
    }

    override fun onAssetRemoved(equipment: IAsset) {
        equipmentView.showAssetDetails(equipment)
    }

    override fun onStop() {
        contentResolver.registerContentObserver(ProviderContract.AssetContract.getUri(), false, observer)
    }

    override fun onAssetSelected(equipment: IAsset) {
        equipmentUtil.updateAsset(equipment)
    }

    override fun onAddAssetClicked() {
        contentResolver.unregisterContentObserver(observer)
    }

    override fun onBackClicked() {
        // Disposing stops delivery of a pending result, and clearing the field lets the next
        // onRefresh start a fresh load.
        disposable?.dispose()
        disposable = null
    }

    override fun onDestroy() {
        // Nothing is shown before the first load completes; a null searchKey counts as empty, and
        // an empty key shows the whole list.
        val items = equipments ?: return
        var lowerCaseSearchString = searchKey ?: ""
        lowerCaseSearchString = lowerCaseSearchString.toLowerCase()

        val filterdList = if (!lowerCaseSearchString.isEmpty()) {
            // The match is case-insensitive and tests only the start of the name. For example, "tr"
            // matches "Truck 7" but not "Big truck".
            items.filter { it.name.toLowerCase().startsWith(lowerCaseSearchString) }
        } else {
            items
        }

        equipmentView.showAssets(filterdList)
    }

}
