/*
 * Shows a dialog listing the device's bonded Bluetooth devices, lets the user pick one, and on
 * connect passes its address and name to VbusConnectionDialogChain. onCreateDialog reads the
 * device type and any preset address from the arguments and checks Bluetooth. It then builds
 * either a message-only error dialog or a single-choice list backed by adapter and devices. While
 * Bluetooth stays enabled, scanRunnable refreshes the list on a fixed interval until onDismiss
 * removes it. onStart replaces the builder's null button listeners so that Pair and Connect run
 * this code, while the listener is told when the user backs out or refuses to enable Bluetooth.
 */
package com.solnonia.vtlib.vbus.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.vbus.VbusConnectionDialogChain
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.EldDeviceType
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.util.BluetoothUtils
import org.joda.time.Duration

class BluetoothDeviceScanDialog : BaseDialogFragment() {

    /**
     * description becomes the dialog message when checkBluetoothState returns this error.
     */
    private enum class ScanError(val description: String) {
        BLUETOOTH_OFF("Turn on Bluetooth to see list of devices."),
        BLUETOOTH_NOT_SUPPORTED("Unfortunately, your tablet does not support Bluetooth.")
    }

    /**
     * Called with this dialog on the Back button and when the enable request is refused, not after
     * Connect.
     */
    interface ScanDialogListener {
        fun onDeviceSelected(dialog: DialogFragment)
    }

    /**
     * Stateless, so one shared object serves as the OK button of every error dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }
    }

    /**
     * compareValues orders a null name before any non-null name.
     */
    private class DeviceNameComparator : Comparator<BluetoothDevice> {
        override fun compare(bluetoothDevice: BluetoothDevice, bluetoothDevice1: BluetoothDevice) : Int {
            return compareValues(bluetoothDevice.name, bluetoothDevice1.name)
        }
    }

    /**
     * Read from the arguments in onCreateDialog and needed by filterBondedDevices, so it must be
     * set before the first updateDeviceList.
     */
    private lateinit var vbusBrandedDevice: VbusDeviceType
    /**
     * Same rows in the same order as adapter, so a list position indexes straight into it.
     */
    private var devices: List<BluetoothDevice>? = null
    lateinit private var adapter: ArrayAdapter<CharSequence>
    /**
     * Kept across recreation of the retained fragment; the argument address is only used while
     * this is null.
     */
    private var selectedAddress: String? = null
    private var targetDeviceName: String? = null
    /**
     * Non-null means the dialog was built with only a message, so Connect just dismisses.
     */
    private var errorState: ScanError? = null
    /**
     * Created without a looper, so it posts to the looper of the thread that builds the fragment.
     */
    private val handler = Handler()
    private lateinit var devicePrefs: VtDevicePreferences
    private var listener: ScanDialogListener? = null
    private lateinit var positiveButton: Button

    /**
     * Same effect as setScanResultListener.
     */
    fun setListener(listener: ScanDialogListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        devicePrefs = appComponent.devicePreferences
    }

    /**
     * Reposts itself only while Bluetooth is supported and enabled; once disabled, the refresh
     * chain stops.
     */
    private val scanRunnable = object : Runnable {
        override fun run() {
            if (BluetoothUtils.DeviceCapabilities.isBluetoothSupported(appContext)) {
                // Only update the list while Bluetooth is enabled
                if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                    updateDeviceList(true)
                    handler.postDelayed(this, SCAN_INTERVAL.millis)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast expects the VbusDeviceType that newInstance stores.
        vbusBrandedDevice = arguments?.getSerializable(KEY_VBUS_BRANDED_DEVICE) as VbusDeviceType
        val title = String.format(
                getString(R.string.bluetooth_scan_dialog_title_format),
                vbusBrandedDevice.label)

        val wrappedContext = ContextThemeWrapper(activity, devicePrefs.themeResId)
        val builder = AlertDialog.Builder(wrappedContext).setTitle(title)

        // If we don't already have an address, take it from the arguments.
        // This may be null if there is no target device currently "set".
        if (selectedAddress == null) {
            selectedAddress = arguments?.getString(KEY_MAC_ADDRESS)
        }

        // Set up the device dialog.
        adapter = ArrayAdapter(builder.context,
                R.layout.select_dialog_singlechoice_appbase)

        // Empty until updateDeviceList fills it, so findDeviceIndex returns -1 before then.
        devices = emptyList()
        // May launch the system enable prompt and still return null, so the list dialog is built
        // while that prompt is open.
        errorState = checkBluetoothState()
        // Show error message if we're in an error state.
        errorState?.let { errorState ->
            builder.setMessage(errorState.description)
            // In an error state, no list, buttons or scan are set up.
            if (builder.setPositiveButton(R.string.ok,
                            DismissClickListener) != null) {
                return builder.create()
            }
        }

        // The adapter is filled before setSingleChoiceItems so that the initial checked index can
        // match; false because the dialog does not exist yet. If the preset address sorts third,
        // row 2 is checked; if it is not bonded, -1 leaves no row checked.
        updateDeviceList(false)
        builder.setSingleChoiceItems(adapter, findDeviceIndex(selectedAddress), deviceClickListener)
                .setPositiveButton(resources.getString(R.string.vbus_connect_button), null)
                .setNeutralButton(R.string.vbus_back_button, null)
                .setNegativeButton(R.string.pair, null)

        // The first refresh runs one interval after creation.
        handler.postDelayed(scanRunnable, SCAN_INTERVAL.millis)
        return builder.create()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // A refusal notifies the listener, dismisses and shows a toast; any other result
            // refreshes the list and its selection.
            requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode != Activity.RESULT_OK -> {
                listener?.onDeviceSelected(this)
                dismiss()
                Toast.makeText(activity, resources.getString(R.string.bluetooth_not_enabled),
                        Toast.LENGTH_LONG).show()
            }
            else -> updateDeviceList(true)
        }
    }


    override fun onStart() {
        super.onStart()

        // The dialog can be null here, in which case no button gets a handler.
        with(dialog as AlertDialog?) {
            if (this != null) {
                positiveButton = getButton(DialogInterface.BUTTON_POSITIVE)
                val negativeButton = getButton(DialogInterface.BUTTON_NEGATIVE)
                val backButton = getButton(DialogInterface.BUTTON_NEUTRAL)
                // Connect is enabled only if the selected address is among the listed devices.
                positiveButton.isEnabled = findDeviceIndex(selectedAddress) != -1

                positiveButton.setOnClickListener {
                    if (errorState != null) {
                        this@BluetoothDeviceScanDialog.dismiss()
                    } else {
                        // Passes the chosen device and then dismisses, which also stops the scan.
                        connectSelectedDevice()
                        this@BluetoothDeviceScanDialog.dismiss()
                    }
                }

                // Opens the system Bluetooth settings for pairing without closing the dialog; new
                // bonds appear at the next refresh. The new-task flag is needed because appContext
                // is not an activity.
                negativeButton.setOnClickListener {
                    val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    appContext.startActivity(intent)
                }

                backButton.setOnClickListener {
                    listener?.onDeviceSelected(this@BluetoothDeviceScanDialog)
                    this@BluetoothDeviceScanDialog.dismiss()
                }
            }
        }
    }

    private val deviceClickListener = DialogInterface.OnClickListener {
        // which is a position in the adapter, which matches devices because both are built from
        // the same sorted list.
        _ , which ->
        devices?.let { devices ->
            val device = devices[which]
            selectedAddress = device.address
            targetDeviceName = device.name
            positiveButton.isEnabled = true
        }
    }

    private fun connectSelectedDevice() {
        // targetDeviceName is only set by a row click, so a preset address that was never clicked
        // is passed with a null name.
        VbusConnectionDialogChain.getInstanceLazy().setTargetDevice(selectedAddress, targetDeviceName)
    }

    fun setScanResultListener(listener: ScanDialogListener) {
        this.listener = listener
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)

        // Without this, scanRunnable would keep calling updateDeviceList after the dialog is gone.
        handler.removeCallbacks(scanRunnable)
    }

    override fun onDestroyView() {
        // The fragment is retained, so its dialog must survive the view being destroyed on
        // configuration change.
        if (dialog != null && retainInstance) {
            // Clear the dismiss message so the retained dialog isn't dismissed with the view
            dialog?.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    /**
     * Checks in order: unsupported gives an error; no adapter or Bluetooth already on gives null;
     * otherwise it requests enabling and returns null.
     */
    private fun checkBluetoothState(): ScanError? = when {
        !BluetoothUtils.DeviceCapabilities.isBluetoothSupported(appContext) ->
            ScanError.BLUETOOTH_NOT_SUPPORTED
        BluetoothAdapter.getDefaultAdapter() == null || BluetoothAdapter.getDefaultAdapter().isEnabled ->
            null
        else ->{
            // Ask the user to enable BT.
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH)
            null
        }
    }

    private fun updateDeviceList(showSelection: Boolean) {

        // With no adapter, the list keeps its previous contents.
        if (BluetoothAdapter.getDefaultAdapter() == null) return

        val bondedDevices = BluetoothAdapter.getDefaultAdapter().bondedDevices
        // Names "Zeta" and "Alpha" are listed as "Alpha (address)" then "Zeta (address)".
        val bluetoothDevices = filterBondedDevices(bondedDevices).sortedWith(DeviceNameComparator())

        val deviceStrings = bluetoothDevices.map { "${it.name} (${it.address})" }

        adapter.clear()
        adapter.addAll(*deviceStrings.toTypedArray())
        adapter.notifyDataSetChanged()
        // Replaced with the rows, so the selection step below searches the list now shown.
        devices = bluetoothDevices

        // Set the selected item.
        with(dialog as AlertDialog?) {
            if (this != null && showSelection) {
                // Re-checks the selected row, because its position can shift after re-sorting.
                listView.setItemChecked(findDeviceIndex(selectedAddress), true)
                positiveButton.isEnabled = findDeviceIndex(selectedAddress) != -1
            }
        }
    }

    private fun filterBondedDevices(bluetoothDevices: Set<BluetoothDevice>): List<BluetoothDevice> {
        val filteredDevices = ArrayList(bluetoothDevices)
        when (vbusBrandedDevice.vbusDevice) {
            // Only this type is filtered: names containing "BT" or "MGN" are kept and null names
            // are dropped, so "XBT-1", "Phone" and null leave just "XBT-1". Other types keep every
            // bonded device.
            EldDeviceType.ATBS_INTERPRETER -> filteredDevices.retainAll { it.name?.contains("BT") ?: false || it.name?.contains("MGN") ?: false }
            else -> {
            }
        }
        return filteredDevices
    }

    /**
     * Returns -1 for a null address, a null list or no match.
     */
    private fun findDeviceIndex(addr: String?) = addr?.let {
        devices?.withIndex()?.find { it.value.address == addr }?.index ?: -1
    } ?: -1

    companion object {

        /**
         * Used both for the first delay and for each repeat.
         */
        private val SCAN_INTERVAL = Duration.standardSeconds(15)

        private const val KEY_MAC_ADDRESS = "ARG_MAC_ADDRESS"
        private const val KEY_VBUS_BRANDED_DEVICE = "ARG_VBUS_BRANDED_DEVICE"
        private const val REQUEST_ENABLE_BLUETOOTH = 1

        fun newInstance(vbusBrandedDevice: VbusDeviceType, macAddress: String): BluetoothDeviceScanDialog {
            val bdd = BluetoothDeviceScanDialog()
            val args = Bundle()
            args.putString(KEY_MAC_ADDRESS, macAddress)
            args.putSerializable(KEY_VBUS_BRANDED_DEVICE, vbusBrandedDevice)
            bdd.arguments = args

            // Retained so that selectedAddress and devices survive configuration changes.
            bdd.retainInstance = true
            return bdd
        }
    }
}
