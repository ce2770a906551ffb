/*
 * Shows connection details for the vbus device of one vehicle and lets the user cancel, disconnect
 * or open a debug screen. The vehicle comes from the arguments set by newInstance and is read in
 * onCreate. onCreateDialog then caches the views, fetches the duration calculator and fills the
 * views in bindDeviceInfo, which also reads the latest sticky VbusDataEvent. onStart replaces the
 * Cancel and Disconnect listeners so that Disconnect opens a ConfirmationDialog, and only a
 * positive answer there disconnects and closes this dialog.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.services.service_vbus.VbusServiceDebugActivity
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.ConnectionDurationCalculator
import com.solnonia.vtlib.util.DateFormatter
import org.greenrobot.eventbus.EventBus

class VbusDeviceInfoDialog : BaseDialogFragment() {
    /**
     * View references are nullable because they are assigned only in onCreateDialog; since the
     * instance is retained, each new dialog reassigns them.
     */
    private var typeView: TextView? = null
    private var deviceConnectedView: TextView? = null
    private var connectedDurationView: TextView? = null
    private var firmwareLayout: LinearLayout? = null
    private var firmwareVersionView: TextView? = null
    private var selectedVehicle: IAsset? = null
    private var durationCalculator: ConnectionDurationCalculator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the fragment instance, and so selectedVehicle, across configuration changes;
        // onDestroyView checks this flag.
        retainInstance = true
        arguments!!.run {
            selectedVehicle = getSerializable("ARG_SELECTED_VEHICLE") as IAsset
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.layoutInflater
        val dialogView =
            inflater.inflate(R.layout.dialog_connected_vbus_device_info_layout, null)

        connectedDurationView = dialogView.findViewById(R.id.vbusConnectedDuration)
        deviceConnectedView = dialogView.findViewById(R.id.vbusDeviceConnected)
        firmwareLayout = dialogView.findViewById(R.id.vbusFirmwareVersionLL)
        firmwareVersionView = dialogView.findViewById(R.id.vbusFirmwareVersionTv)
        typeView = dialogView.findViewById(R.id.vbusTypeConnected)

        durationCalculator = appComponent.connectionDurationCalculator

        bindDeviceInfo()

        val builder = AlertDialog.Builder(activity!!, R.style.AppBaseTheme_Dialog_HosRecap).apply {
            setTitle(getString(R.string.connection_details))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.cancel), null)
                .setNeutralButton(getString(R.string.disconnect), null)

            // Debug keeps the builder's default behaviour, so the dialog closes after launching
            // VbusServiceDebugActivity.
            setNegativeButton(R.string.debug) { _, _ ->
                val vbusDebugActvityIntent = Intent(appContext, VbusServiceDebugActivity::class.java)
                startActivity(vbusDebugActvityIntent)
            }
        }

        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // Button listeners are set here so the disconnect button asks for confirmation instead of closing the dialog
        (dialog as AlertDialog?).run {
            // The buttons can be looked up only after super.onStart has shown the dialog, which is
            // why this runs here; a null dialog skips the block.
            this?.apply {
                // Replacing the listener removes the automatic dismiss, so Cancel has to dismiss
                // explicitly.
                getButton(Dialog.BUTTON_POSITIVE).setOnClickListener { this@VbusDeviceInfoDialog.dismiss() }
                getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener { showDisconnectConfirmation() }
            }
        }
    }

    override fun onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog from reporting a
        // dismiss when its window is torn down with the view, so a configuration change does not
        // remove the fragment.
        if (dialog != null && retainInstance) {
            dialog!!.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    private fun bindDeviceInfo() {
        // Requires selectedVehicle from onCreate, a vbus service for that vehicle and a
        // VbusDataEvent already posted as sticky; the !! and the sticky lookup fail otherwise.
        val vbusService = AssetManager.getVbusService(selectedVehicle!!)!!
        val connectedVbusDevice = vbusService.vbusDevice
        val vbusData =
            EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

        typeView!!.text = vbusService.label
        deviceConnectedView!!.text = connectedVbusDevice.getConnectedDeviceName(selectedVehicle!!)
        firmwareVersionView!!.text = vbusData.firmwareVersion
        // The firmware row is hidden when the event carries no firmware version.
        firmwareLayout!!.visibility = if (vbusData.firmwareVersion == null) View.GONE else View.VISIBLE
        connectedDurationView!!.text =
                DateFormatter.formatDuration(
                    durationCalculator!!.getConnectionDuration(selectedVehicle),
                    true
                )
    }

    private fun showDisconnectConfirmation() {
        val dialogFormat = getString(R.string.confirm_disconnect_vbus_format)
        // The confirmation text is filled with the vehicle's name.
        val confirmDisconnectMessage = String.format(dialogFormat, selectedVehicle!!.name)
        val title = getString(R.string.disconnect)
        val confirmationDialog = ConfirmationDialog.newInstance(title, confirmDisconnectMessage)
        confirmationDialog.setListener(object : ConfirmationDialog.ConfirmationDialogListener {
            override fun onPositiveClicked(dialog: DialogFragment) {
                // Disconnects with a true flag and the current session, then closes this info
                // dialog too, because the confirmation is a separate fragment.
                appComponent.appUtils.disconnectVbus(true, userSession)
                this@VbusDeviceInfoDialog.dismiss()
            }
        })
        confirmationDialog.show(requireFragmentManager(), "DisconnectConfirmationDialog")
    }

    companion object {
        fun newInstance(selectedVehicle: IAsset): VbusDeviceInfoDialog {
            val theArgs = Bundle()

            return with(VbusDeviceInfoDialog()) {
                // The key must match the one read in onCreate.
                theArgs.putSerializable("ARG_SELECTED_VEHICLE", selectedVehicle)
                arguments = theArgs
                this
            }
        }
    }
}
