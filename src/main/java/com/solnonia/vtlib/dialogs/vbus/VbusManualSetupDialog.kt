/*
 * Presents a single-choice list of VBUS device brands for the vehicle passed in the fragment
 * arguments, and hands the pick to a registered listener. newInstance stores the vehicle and marks
 * the fragment retained. onCreate loads the device preferences that onCreateDialog uses to pick
 * which brands to list. The current choice lives in selectedVbusBrandedDevice: row clicks update
 * it and Next passes it on.
 */
package com.solnonia.vtlib.dialogs.vbus

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.R
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.util.AssetManager
import java.util.ArrayList

class VbusManualSetupDialog : BaseDialogFragment(), DialogInterface.OnClickListener {

    private var listener: VbusSetupListener? = null

    /**
     * Survives rotation because the fragment is retained, and onCreateDialog seeds it from the
     * vehicle only while it is null, so an earlier pick is kept.
     */
    private var selectedVbusBrandedDevice: VbusDeviceType? = null

    private lateinit var devicePrefs: VtDevicePreferences

    fun setListener(vbusManualSetupDialogListener: VbusSetupListener) {
        this.listener = vbusManualSetupDialogListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        devicePrefs = appComponent.devicePreferences
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = arguments ?: throw IllegalArgumentException("Arguments required")

        val builder = AlertDialog.Builder(requireActivity())

        val selectedVehicle = arguments.getSerializable(ARG_SELECTED_VEHICLE) as IAsset

        if (selectedVbusBrandedDevice == null) {
            selectedVbusBrandedDevice = AssetManager.getVbusService(selectedVehicle)
        }

        // A vehicle with no device starts on Geometris; if Geometris is not among the listed
        // brands, indexOf gives -1 and no row is checked.
        if (selectedVbusBrandedDevice == VbusDeviceType.NONE) {
            selectedVbusBrandedDevice = VbusDeviceType.Geometris
        }

        val vbusBrands: List<VbusDeviceType>
        // Debug mode lists every enum value; otherwise only the devices the account properties
        // allow.
        if (devicePrefs.isDebugMode) {
            vbusBrands = VbusDeviceType.values().toList()
        } else {
            vbusBrands = acctPropUtils.supportedVbusDevices
        }

        // Parallel lists: labels are shown, and enum names map a clicked index back through
        // valueOf, e.g. index 2 selects the value named brandNames[2].
        val brandStringices: MutableList<String> = ArrayList()
        val brandNames: MutableList<String> = ArrayList()

        val sortedBrands = vbusBrands.sortedWith(VbusBrandComparator())
        for (deviceType in sortedBrands) {
            brandStringices.add(deviceType.label)
            brandNames.add(deviceType.name)
        }

        builder
                .setTitle(getString(R.string.supported_vbus_devices))
                .setSingleChoiceItems(
                        brandStringices.toTypedArray(), brandNames.indexOf(selectedVbusBrandedDevice!!.name)
                ) { dialogInterface, i -> selectedVbusBrandedDevice = VbusDeviceType.valueOf(brandNames[i]) }
                .setPositiveButton(getString(R.string.next), this)
                .setNegativeButton(getString(R.string.cancel), this)
                .setNeutralButton(getString(R.string.back), this)
                .setCancelable(true)

        return builder.create()
    }

    /**
     * Orders by label; T is cast to VbusDeviceType, so comparing any other type throws
     * ClassCastException.
     */
    class VbusBrandComparator<T> : Comparator<T> {
        override fun compare(t: T, t1: T): Int {
            t as VbusDeviceType
            t1 as VbusDeviceType
            return compareValues(t.label, t1.label)
        }
    }

    /**
     * Back and Next reach the listener only if setListener was called; Cancel has no branch, and
     * every button ends in dismiss.
     */
    override fun onClick(dialog: DialogInterface, button: Int) {
        when (button) {
            DialogInterface.BUTTON_NEUTRAL -> {
                if (listener != null) listener!!.onBack(this)
            }
            DialogInterface.BUTTON_POSITIVE -> {
                if (listener != null) listener!!.onNext(this, this.selectedVbusBrandedDevice!!)
            }
        }

        dismiss()
    }

    override fun onDestroyView() {
        // Clear the dismiss message of a retained dialog
        if (retainInstance) dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    companion object Factory {
        private const val ARG_SELECTED_VEHICLE = "ARG_SELECTED_VEHICLE"

        fun newInstance(selectedVehicle: IAsset): VbusManualSetupDialog {
            val frag = VbusManualSetupDialog()

            val args = Bundle()
            args.putSerializable(ARG_SELECTED_VEHICLE, selectedVehicle)

            frag.arguments = args
            frag.isCancelable = false
            frag.retainInstance = true // Retain the fragment across rotations
            return frag
        }
    }

    interface VbusSetupListener {
        fun onNext(dialog: DialogFragment, brand: VbusDeviceType)
        fun onBack(dialog: DialogFragment)
    }
}
