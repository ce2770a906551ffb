/*
 * Asks the driver to confirm or enter the vehicle's current odometer, prefilled from the app's
 * AssetStatus converted from kilometers into the user's preferred unit. onCreateDialog loads the
 * vehicle, the status, the database helper and the unit, then wires both buttons; OK first runs
 * saveOdometerReading and then notifies. Each result goes to the first receiver that exists: the
 * listener from setListener, the target fragment through onActivityResult, or the host activity if
 * it implements VbusOdometerInputDialogListener. The dialog cannot be cancelled by back or outside
 * touch, so only its buttons close it.
 */
package com.solnonia.vtlib.dialogs.vbus

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.vtlib.R
import com.solnonia.vtlib.model.impl.AssetStatus
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.TextInputAutoCompleteTextView
import org.joda.time.DateTime
import java.util.Locale

/**
 * Responsible for the Vbus odometer input dialog
 */
class VbusOdometerInputDialog : BaseDialogFragment() {

    private var listener: VbusOdometerInputDialogListener? = null
    private lateinit var selectedVehicle: IAsset
    /**
     * Null when appState has no status; in that case the prefill is skipped, leaving the field and
     * unit label empty, and saveOdometerReading creates a new status.
     */
    private var assetStatus: AssetStatus? = null
    private lateinit var odometerUnit: OdometerUnits
    private lateinit var assetStatusDbHelper: AssetStatusDbHelper
    private lateinit var okBtn: MaterialButton
    private lateinit var cancelBtn: MaterialButton
    private lateinit var odometerUnitTv: TextView
    private lateinit var odometerValueEt: TextInputAutoCompleteTextView

    fun setListener(listener: VbusOdometerInputDialogListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Everything is loaded here, so all lateinit fields are set before either click listener
        // can run.
        val arguments = arguments ?: throw IllegalArgumentException("Arguments are required.")
        selectedVehicle = arguments.getSerializable(selectedVehicleArg) as IAsset
        assetStatus = appState.getAssetStatus()
        assetStatusDbHelper = appComponent.assetStatusDbHelper
        odometerUnit = userPreferenceUtil.odometerUnits

        val rootView = View.inflate(context, R.layout.dialog_vbus_odometer_input, null)
        cancelBtn = rootView.findViewById(R.id.vbusDataCancelBtn)
        okBtn = rootView.findViewById(R.id.vbusDataOkBtn)
        odometerUnitTv = rootView.findViewById(R.id.odometerUnitTv)
        odometerValueEt = rootView.findViewById(R.id.odometerValueEt)

        okBtn.setOnClickListener {
            // Saving comes first, so the status is already stored and set in appState when a
            // receiver is notified; the callback fires even when nothing was saved.
            saveOdometerReading()

            // onOdometerConfirmed and onActivityResult return Unit, so each elvis step is tried
            // only when the receiver before it is null, and at most one receiver is notified.
            listener?.onOdometerConfirmed(this)
                ?: targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
                ?: run {
                    if (activity is VbusOdometerInputDialogListener) {
                        (activity as VbusOdometerInputDialogListener).onOdometerConfirmed(this)
                    }
                }

            dialog!!.cancel()
        }

        cancelBtn.setOnClickListener {
            // Cancel uses the same receiver order and passes AlertDialog.BUTTON_NEGATIVE as the
            // result code to a target fragment.
            listener?.onOdometerCancelled(this)
                ?: targetFragment?.onActivityResult(targetRequestCode, AlertDialog.BUTTON_NEGATIVE, Intent())
                ?: run {
                    if (activity is VbusOdometerInputDialogListener) {
                        (activity as VbusOdometerInputDialogListener).onOdometerCancelled(this)
                    }
                }
            dialog!!.cancel()
        }

        assetStatus?.let {
            val kmUnit = OdometerUnits.KILOMETERS
            // The stored value is in kilometers, so it gets the vehicle offset first and is then
            // converted to odometerUnit; a converted 6213.7 is formatted by %.0f as 6214.
            val odometerKm: Double = OdometerCalculator.withAssetOffset(it.totalOdometerKm, selectedVehicle)
            val odometerReal: Double = AppUtils.convertOdometer(odometerKm, kmUnit, odometerUnit)
            odometerValueEt.setText(String.format(Locale.getDefault(), "%.0f", odometerReal))
            odometerUnitTv.text = odometerUnit.label
        }

        return AlertDialog.Builder(requireContext()).setView(rootView).create()
    }

    override fun onDestroyView() {
        // This keeps a retained dialog from being dismissed when its view is destroyed on
        // recreation.
        if (dialog != null && retainInstance) dialog!!.setDismissMessage(null)
        super.onDestroyView()
    }

    private fun saveOdometerReading() {
        if(assetStatus == null) {
            // With no current status, a new one is created whose vehicleAssetId is taken from
            // selectedVehicle.id.
            assetStatus = AssetStatus().apply {
                vehicleAssetId = selectedVehicle.id
            }
        }
        // User entered odometer
        val odometerIn = odometerValueEt.text.toString()
        // Only GPS-odometer vehicles with non-empty input are saved; otherwise nothing is persisted,
        // even though the confirm callback still fires.
        if (selectedVehicle.useGpsOdometer && !TextUtils.isEmpty(odometerIn)) {

            // Input that cannot be parsed, such as "12a", is not saved.
            val odometerUserEntered = odometerIn.toDoubleOrNull() ?: return

            // The entered value is in odometerUnit, and the result is stored as totalOdometerKm.
            val odometerKm = OdometerCalculator.convertedOdometer(odometerUserEntered, odometerUnit, selectedVehicle)

            val gpsStatus = appState.gpsStatus

            // The position comes from appState.gpsStatus, and eventTime is the moment of saving.
            assetStatus?.let {
                val latitude: Double = gpsStatus.latitude
                val longitude: Double = gpsStatus.longitude
                val newLocationTime = DateTime.now()

                it.eventTime = newLocationTime
                it.latitude = latitude
                it.longitude = longitude
                it.totalOdometerKm = odometerKm

                // The status is persisted first and then published to appState, so both hold the
                // same object.
                assetStatusDbHelper.save(it)
                appState.setAssetStatus(it)
            }
        }
    }

    interface VbusOdometerInputDialogListener {
        fun onOdometerConfirmed(dialog: DialogFragment)
        fun onOdometerCancelled(dialog: DialogFragment)
    }

    companion object {

        private const val selectedVehicleArg = "ARG_SELECTED_VEHICLE"

        fun newInstance(selectedVehicle: IAsset): VbusOdometerInputDialog {
            val dialog = VbusOdometerInputDialog()

            val args = Bundle()
            args.putSerializable(selectedVehicleArg, selectedVehicle)
            dialog.arguments = args
            dialog.retainInstance = true
            // With isCancelable false, back and outside touches do nothing, so the two buttons,
            // which call cancel themselves, are the only way to close the dialog.
            dialog.isCancelable = false
            return dialog
        }
    }
}
