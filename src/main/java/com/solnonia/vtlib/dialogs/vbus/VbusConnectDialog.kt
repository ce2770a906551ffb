/*
 * Shows a confirmation dialog for connecting to one vehicle, whose serialized IAsset is stored by
 * newInstance and read back in onAttach before onCreateDialog puts its name in the message. Each
 * of the three buttons goes to the VbusConnectDialogListener set through setListener, or, when
 * none is set, to the host activity if it implements that interface. onStart disables Connect for
 * a vehicle without a vbusDeviceId. Manual connection is gated by userUtils, and when that check
 * fails an error dialog opens while this one stays up.
 */
package com.solnonia.vtlib.dialogs.vbus

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.R
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.di.component.DaggerEventEditComponent
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.util.UserUtils
import javax.inject.Inject

class VbusConnectDialog : BaseDialogFragment(), DialogInterface.OnClickListener {

    /**
     * When null, each button falls back to the host activity; when neither is available, a click
     * only closes the dialog.
     */
    private var listener: VbusConnectDialogListener? = null
    @Inject
    lateinit var userUtils: UserUtils
    private lateinit var selectedVehicle: IAsset

    fun setListener(listener: VbusConnectDialogListener) {
        this.listener = listener
    }

    override fun inject(applicationComponent: AppComponent) {
        DaggerEventEditComponent.builder()
            .setCallback(applicationComponent)
            .setEvent(this)
            .build()
            .onSessionEvent(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val arguments = arguments ?: throw IllegalArgumentException("Arguments are required.")
        // This runs before onCreateDialog, so selectedVehicle is set before the message is
        // formatted, and a missing bundle fails here rather than at the lateinit access.
        selectedVehicle = arguments.getSerializable(SELECTED_VEHICLE) as IAsset
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.connect_to_vehicle))
            .setMessage(String.format(getString(R.string.connect_to_vehicle_format), selectedVehicle.name))
        builder.setPositiveButton(getString(R.string.connect), this)
            .setNegativeButton(getString(R.string.cancel), this)
            .setNeutralButton(getString(R.string.manual_connection), this)
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog? ?: return
        // An AlertDialog's buttons exist only after it is shown, so Connect is disabled here
        // rather than in onCreateDialog; a null or blank vbusDeviceId leaves only Cancel and
        // Manual connection usable.
        if (selectedVehicle.vbusDeviceId.isNullOrBlank()) {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.isEnabled = false
        }
    }

    override fun onClick(dialog: DialogInterface, i: Int) {
        when (i) {
            AlertDialog.BUTTON_POSITIVE -> {
                // onConnect returns Unit, so the run block is reached only when listener is null,
                // and the activity is called only if it implements the interface.
                listener?.onConnect(this) ?: run {
                    if (activity is VbusConnectDialogListener) {
                        (activity as VbusConnectDialogListener).onConnect(this)
                    }
                }
            }
            AlertDialog.BUTTON_NEGATIVE -> {
                listener?.onCancel(this) ?: run {
                    if (activity is VbusConnectDialogListener) {
                        (activity as VbusConnectDialogListener).onCancel(this)
                    }
                }
            }
            // A refused check shows MessageDialog and returns early, which skips the cancel below
            // and keeps this dialog open under the error.
            AlertDialog.BUTTON_NEUTRAL -> if (userUtils.canUseManualConnection(userServerId)) {
                listener?.onManualConnection(this) ?: run {
                    if (activity is VbusConnectDialogListener) {
                        (activity as VbusConnectDialogListener).onManualConnection(this)
                    }
                }
            } else {
                MessageDialog.newInstance(
                    appContext.getString(R.string.manual_connection_error_title),
                    appContext.getString(R.string.manual_connection_error), null, null
                ).show(requireFragmentManager(), "ErrorDialog")
                return
            }
        }
        // Every path except a refused manual connection ends here and closes the dialog after its
        // callback has run.
        dialog.cancel()
    }

    override fun onDestroyView() {
        // Keeps a retained dialog from being dismissed when its view is destroyed
        if (retainInstance && dialog != null) {
            dialog!!.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    interface VbusConnectDialogListener {
        fun onConnect(dialog: DialogFragment)
        fun onCancel(dialog: DialogFragment)
        fun onManualConnection(dialog: DialogFragment)
    }

    companion object {

        private const val SELECTED_VEHICLE = "SELECTED_VEHICLE"

        fun newInstance(selectedVehicle: IAsset): VbusConnectDialog {
            val dialog = VbusConnectDialog()

            val args = Bundle()
            args.putSerializable(SELECTED_VEHICLE, selectedVehicle)
            // The instance is retained so that listener and selectedVehicle outlive configuration
            // changes, and onDestroyView relies on this flag to keep the dialog showing.
            dialog.retainInstance = true
            dialog.arguments = args

            return dialog
        }
    }
}
