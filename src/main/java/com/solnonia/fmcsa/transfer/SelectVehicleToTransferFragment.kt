/*
 * Lets the user choose which vehicles to pass on to FmcsaTransferDialog. On resume it either loads
 * vehicles or shows the picker again. Loading runs off the main thread and collects the assets
 * named by driver histories inside the current cycle window. It then shows a checkbox list built
 * by SelectVehicleTransferAdapter. The vehicles list, selectedFlags and the adapter rows share one
 * index order, so position i means the same vehicle everywhere. Confirming turns the checked rows
 * into an asset set for the transfer dialog, and this fragment dismisses itself on every exit
 * path.
 */
package com.solnonia.fmcsa.transfer

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.dialogs.ProgressDialogFragment
import com.solnonia.vtlib.model.impl.Asset
import com.solnonia.vtlib.provider.dao.AssetProvider
import com.solnonia.vtlib.util.HosHistoryUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime

class SelectVehicleToTransferFragment : BaseDialogFragment() {

    /**
     * Handle for the load; loadVehicles starts no new load while it is still active, and onDestroy
     * disposes it.
     */
    private var disposable: Disposable? = null
    private lateinit var assetDbHelper: AssetProvider
    /**
     * Stays empty until a load finds something, so onResume treats empty as "not loaded yet".
     */
    private var vehicles: MutableList<IAsset> = ArrayList()
    /**
     * Toggle-all row, inserted at index 0 only when there are two or more real assets. It is
     * matched by reference, so it never reaches the transfer set.
     */
    private val allVehicles: Asset = Asset().apply { setName("All Vehicles") }
    /**
     * Filled from the adapter on confirm. Its size must match vehicles, because openTransferDialog
     * reads both by the same index.
     */
    private var selectedFlags: BooleanArray = BooleanArray(0)
    private lateinit var progressDialog: ProgressDialogFragment
    private lateinit var selectVehiclePositive: MaterialButton
    private lateinit var selectVehicleNegative: MaterialButton
    private var listener: Listener? = null
    private var vehicleDialog: AlertDialog? = null


    companion object {

        fun newInstance(): SelectVehicleToTransferFragment {
            val frag = SelectVehicleToTransferFragment()
            // Retaining the instance keeps vehicles across configuration changes, so onResume can
            // show the picker again without reloading.
            frag.retainInstance = true
            return frag
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        assetDbHelper = appComponent.assetProvider
    }

    override fun onResume() {
        super.onResume()
        // Reuse a progress dialog that is still attached, if any
        val tempFrag = requireFragmentManager().findFragmentByTag("ProgressDialog") as ProgressDialogFragment?

        progressDialog = tempFrag
                ?: ProgressDialogFragment.newInstance(null, getString(R.string.loading_retrieving_data))

        // The picker is rebuilt only when it is not already showing, for example after
        // onDestroyView dismissed it.
        if (vehicles.isEmpty()) {
            loadVehicles()
        } else if (vehicleDialog?.isShowing != true) {
            showVehicleDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onDestroyView() {
        if (retainInstance) {
            // Stops the retained fragment's dialog from sending its dismiss message when the view
            // is torn down.
            dialog?.setDismissMessage(null)
        }
        // The picker is a separate AlertDialog that is not owned by this fragment, so it is closed
        // here and rebuilt in onResume.
        vehicleDialog?.dismiss()
        vehicleDialog = null
        super.onDestroyView()
    }

    private fun showVehicleDialog() {
        val layoutInflater = requireActivity().layoutInflater
        val v = layoutInflater.inflate(R.layout.dialog_select_vehicle_to_transfer, null)
        // Rows show each asset's name; the toggle-all entry's name is "All Vehicles".
        val names = vehicles.map { it.name }.toTypedArray()

        val lv = v.findViewById<View>(R.id.vehicleList) as ListView

        val adapter = SelectVehicleTransferAdapter(requireContext(), names)
        adapter.selectionListener = object : SelectVehicleTransferAdapter.SelectionListener {
            override fun onSelectionChanged() {
                selectVehiclePositive.isEnabled = adapter.allChecked()
            }
        }
        lv.adapter = adapter

        // Not cancelable, so only the two buttons close it.
        val dialog = AlertDialog.Builder(requireContext(),
                R.style.AppBaseTheme_Dialog_HosRecap)
                .setView(v)
                .setCancelable(false)
                .create()
        vehicleDialog = dialog

        dialog.show()

        selectVehicleNegative = v.findViewById(R.id.selectVehicleNegative)

        // Cancel closes both the picker and this fragment, and no transfer dialog opens.
        selectVehicleNegative.setOnClickListener {
            dialog.dismiss()
            dismiss()
        }

        selectVehiclePositive = v.findViewById(R.id.selectVehiclePositive)
        selectVehiclePositive.isEnabled = adapter.allChecked()

        selectVehiclePositive.setOnClickListener {
            // Copied before dismiss. Example: rows [All, A, B] with B checked gives [false, false,
            // true].
            selectedFlags = adapter.checkedStates.toBooleanArray()
            dialog.dismiss()
            openTransferDialog()
        }
    }

    @Suppress("CheckResult")
    private fun loadVehicles() {
        // Prevents a second load when onResume runs again before the first one completes.
        if (disposable?.isDisposed == false) return

        disposable = Single.fromCallable {
            // Collect the vehicles driven during the current cycle
            val now = DateTime.now()
            val daysInCycle = algorithm.getDailyAt(now).getDriveLimits(algorithm.country).cycleDays.days
            // Example: an 8-day cycle gives a start at midnight 8 days before today, so the window
            // runs from there to now.
            val start = now.withTimeAtStartOfDay().minusDays(daysInCycle)
            val histories = algorithm.histories
            val filteredCycle = HosHistoryUtils.getFilteredHistory(histories, start, now)
            // Each asset appears once even if several histories use it, in the order it was first
            // seen.
            vehicles = assetsFromHistory(filteredCycle).toMutableList()
            if (vehicles.size > 1) vehicles.add(0, allVehicles)
            selectedFlags = BooleanArray(vehicles.size)
            true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs on the subscribing thread, which is the main thread here because
                    // onResume calls this.
                    progressDialog.show(requireFragmentManager())
                }
                .doOnSuccess {
                    // With no assets in the window, the error is shown as a dialog only while the
                    // fragment is attached and resumed. Otherwise it falls back to a Toast, and in
                    // both cases the fragment closes.
                    if (vehicles.isEmpty()) {
                        val msg = appContext.getString(R.string.error_select_vehicle_first)

                        if (activity != null && isResumed) {
                            ErrorDialogFragment.newInstance(msg).show(requireFragmentManager(), null)
                        } else Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show()

                        this@SelectVehicleToTransferFragment.dismiss()
                    } else showVehicleDialog()
                }
                .doFinally { progressDialog.dismissAllowingStateLoss() }
                .subscribe()
    }

    private fun assetsFromHistory(histories: List<IDriverHistory>): Set<IAsset> =
            histories.mapNotNull { assetDbHelper.findById(it.assetId) as IAsset? }.toMutableSet()

    private fun openTransferDialog() {
        var filteredAssets: Set<IAsset> = setOf()
        // Example: vehicles [All, A, B] with flags [true, true, true] gives {A, B}, because the
        // toggle-all row is skipped.
        selectedFlags.forEachIndexed { index, element ->
            if (element && vehicles[index] != allVehicles) {
                filteredAssets = filteredAssets.plus(vehicles[index])
            }
        }
        val dialog = FmcsaTransferDialog.newInstance()
        dialog.selectedVehicles = filteredAssets
        // Passed on only when a listener was set.
        listener?.let { dialog.transferResultListener = it }
        dialog.show(requireFragmentManager(), "SelectVehicleToTransferDialog")
        this@SelectVehicleToTransferFragment.dismiss()
    }

    /**
     * Not called here; an implementation is handed to FmcsaTransferDialog as its
     * transferResultListener.
     */
    interface Listener {
        fun onConfirm(tag: String, dialog: Dialog)
        fun onCancel(tag: String, dialog: Dialog)
    }

}
