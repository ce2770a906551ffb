/*
 * Scans for nearby Bluetooth LE devices of one chosen device type and lists them in a dialog where
 * the user picks one to connect to. The device type comes from the argument bundle built by
 * newInstance. It drives both the advertised-UUID filter and the name-prefix filter in the scan
 * callback. Scanning starts in onResume and stops on pause, on selection, when Bluetooth turns
 * off, or after ten seconds. Each result is posted through the handler, deduplicated by address,
 * stored, re-sorted and shown through the list adapter, while a broadcast receiver registered for
 * the fragment's whole life tracks the adapter turning on or off.
 */
package com.solnonia.vtlib.vbus.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.DialogTitle
import androidx.fragment.app.DialogFragment

import com.pt.sdk.Uart
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.vbus.VbusConnectionDialogChain
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.EldDeviceType
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.BluetoothUtils
import com.solnonia.vtlib.vbus.ble.GeometrisDataReader

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

import org.joda.time.Duration

/**
 * A dialog that shows available bluetooth LE (ble) scan results.
 */

class VbusBleDeviceScanDialog : BaseDialogFragment() {

    private val TAG: String = VbusBleDeviceScanDialog::class.java.simpleName
    /**
     * Request code that onActivityResult matches to recognise the answer to the enable-Bluetooth
     * prompt.
     */
    private val requestEnableBluetooth = 1
    /**
     * How long one scan runs before stopScanRunnable ends it (10 s, posted as 10000 ms).
     */
    private val scanPeriod: Duration = Duration.standardSeconds(10L)
    /**
     * Rows shown in the list; the same list object is passed to scanResultsAdapter, so every
     * change needs notifyDataSetChanged.
     */
    private val scanResults: ArrayList<ScanInfo> = ArrayList()
    /**
     * Addresses already stored in the current scan; a device advertises repeatedly, and this set
     * keeps each address to one row.
     */
    private val addresses: HashSet<String> = HashSet()

    /**
     * Null on hardware without Bluetooth; fetched again when the state receiver sees STATE_ON.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * True between launching the enable prompt and receiving its result, so a rebuilt dialog of
     * the retained fragment does not launch a second prompt.
     */
    private var waitingForBluetoothEnable = false
    private lateinit var scanResultsAdapter: ScanResultsAdapter

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment; scan
     * results and the stop timer both run there, so scanResults is touched from one thread.
     */
    private val handler: Handler = Handler()
    private lateinit var progressBar: ProgressBar
    private lateinit var scanButton: Button
    private lateinit var sortingOptions: RadioGroup
    private lateinit var vbusBrandedDevice: VbusDeviceType
    private lateinit var equipmentUtil: AssetManager
    private lateinit var devicePrefs: VtDevicePreferences

    /**
     * Optional; only the back button notifies it.
     */
    private var listener: ScanDialogListener? = null

    // Keeps scanned devices whose advertised uuids and names fit the branded device type
    private val leScanCallback: BluetoothAdapter.LeScanCallback = BluetoothAdapter.LeScanCallback { device: BluetoothDevice, rssi: Int, scanRecord: ByteArray ->

        handler.post({

            val scanUuids: Array<UUID> = getScanUuids()

            // With no known UUIDs every device passes; otherwise at least one UUID parsed from the
            // raw advertisement must be in the list.
            val containsKnownUuids = if (scanUuids.isEmpty()) true else parseUuids(scanRecord).any { uuid -> scanUuids.contains(uuid) }

            // Unnamed devices are skipped, and an address already in addresses is ignored, so
            // repeated advertisements never add a second row.
            if (containsKnownUuids && !addresses.contains(device.getAddress()) && device.name != null) {

                val scanInfo = ScanInfo(device.name, device.address, rssi)

                // Most device types accept only names with their own prefixes (IOSIX checks for a
                // substring instead); ASTUS and any type not listed keep every device that passed
                // the checks above.
                when (vbusBrandedDevice.vbusDevice) {
                    EldDeviceType.ASTUS -> storeScanResult(device.address, scanInfo)
                    EldDeviceType.ATRACK_AK11,
                    EldDeviceType.ATRACK_AK11_OBDII,
                    EldDeviceType.AXIS_AX_ONE,
                    EldDeviceType.AXIS_AX_ONE_OBDII -> {
                        // All four of these types accept both prefixes, so a name starting with
                        // AX7 also matches here.
                        if (device.name.startsWith("AK11") || device.name.startsWith("AX"))
                            storeScanResult(device.address, scanInfo)
                    }
                    EldDeviceType.ATRACK_AX7B,
                    EldDeviceType.ATRACK_AX7B_OBDII,
                    EldDeviceType.ATRACK_AX9_BLE,
                    EldDeviceType.ATRACK_AX9_BLE_OBDII -> {
                        if (device.name.startsWith("AX7") || device.name.startsWith("AX9") || device.name.startsWith("BT_BLE"))
                            storeScanResult(device.address, scanInfo)
                    }
                    EldDeviceType.ATRACK_AX11,
                    EldDeviceType.ATRACK_AX11_OBDII -> {
                        if (device.name.startsWith("AX11"))
                            storeScanResult(device.address, scanInfo)
                    }
                    EldDeviceType.CALAMP_LMU_3640,
                    EldDeviceType.CALAMP_LMU_4230BLE -> {
                        if (device.name.startsWith("CalAmp") || device.name.startsWith("LMU"))
                            storeScanResult(device.address, scanInfo)
                    }
                    EldDeviceType.GENX6 -> {
                        if (device.name.startsWith("GENX"))
                            storeScanResult(device.address, scanInfo)
                    }
                    EldDeviceType.IOSIX -> {
                        if (device.name.contains("IOSiX"))
                            storeScanResult(device.address, scanInfo)
                    }
                    EldDeviceType.XIRGO -> {
                        if (device.name.startsWith("HarpBT") || device.name.startsWith("Link2"))
                            storeScanResult(device.address, scanInfo)
                    }
                    else -> storeScanResult(device.address, scanInfo)
                }
            }
        })
    }


    /**
     * Runs scanPeriod after beginScan unless stopScan removes it first.
     */
    private val stopScanRunnable: Runnable = Runnable {
        stopScan()
    }

    /**
     * Reacts to the adapter turning on or off while the fragment lives; intermediate states such
     * as turning on match no branch and are ignored.
     */
    private val bluetoothStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {

                // Defaults to ERROR when the extra is missing, which matches no branch.
                val bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)

                when (bluetoothState) {
                    BluetoothAdapter.STATE_ON -> {
                        Toast.makeText(context, context.getString(R.string.bluetooth_enabled), Toast.LENGTH_LONG).show()
                        scanButton.isEnabled = true
                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    }

                    BluetoothAdapter.STATE_OFF -> {
                        Toast.makeText(context, context.getString(R.string.bluetooth_disabled), Toast.LENGTH_LONG).show()
                        // Scanning cannot continue with the adapter off, so results are dropped
                        // and rescanning is disabled until STATE_ON.
                        stopScan()
                        clearScanResults()
                        scanButton.isEnabled = false
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained so results, scan state and the receiver registration survive a configuration
        // change; onDestroyView checks this flag.
        retainInstance = true

        // A fragment not built through newInstance has no argument and fails here at once.
        val vbusDevice = arguments?.getSerializable(ARG_VBUS_BRANDED_DEVICE) as VbusDeviceType?
                ?: throw IllegalArgumentException( "ARG_VBUS_BRANDED_DEVICE argument required")
        this.vbusBrandedDevice = vbusDevice

        this.scanResultsAdapter = ScanResultsAdapter(requireContext(), scanResults)
        this.equipmentUtil = appComponent.assetManager
        this.devicePrefs = appComponent.devicePreferences
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        // Registered on the application context; the matching unregister is in onDestroy.
        appContext.registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The prompt may open before the view is built; its answer arrives in onActivityResult.
        if(!waitingForBluetoothEnable) requestBluetoothEnable()

        val inflater = requireActivity().layoutInflater
        val scanListLayout = inflater.inflate(R.layout.dialog_vbus_device_scan, null)

        val listView = scanListLayout.findViewById<ListView>(R.id.scanListView)!!
        listView.adapter = scanResultsAdapter
        listView.onItemClickListener = AdapterView.OnItemClickListener(onItemClick)

        val customTitle = inflater.inflate(R.layout.dialog_custom_title, null)
        val titleView = customTitle.findViewById<DialogTitle>(R.id.dialogTitle)!!
        titleView.text = String.format(appContext.getString(R.string.ble_scan_dialog_title_format), vbusBrandedDevice.label)

        progressBar = customTitle.findViewById<ProgressBar>(R.id.progressBar)!!

        sortingOptions = scanListLayout.findViewById(R.id.bleSortingOptions)!!
        sortingOptions.visibility = View.VISIBLE
        // Re-sorts the existing rows whenever the user changes the option.
        sortingOptions.setOnCheckedChangeListener { group, checkedId -> sortResults(checkedId) }


        val theme = devicePrefs.getThemeResId()
        val themeContext = ContextThemeWrapper(activity, theme)

        // Buttons get null listeners here, and the real handlers are attached in onStart; the
        // positive button, labelled cancel, keeps the default dismiss behaviour.
        val dialog = AlertDialog.Builder(themeContext)
                .setCustomTitle(customTitle)
                .setView(scanListLayout)
                .setPositiveButton(R.string.cancel, null)
                .setNeutralButton(R.string.vbus_back_button, null)
                .setNegativeButton(R.string.vbus_configure_scan_devices, null)
                .create()

        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Every return to the foreground starts a fresh scan with cleared results.
        beginScan()
    }

    override fun onStart() {
        super.onStart()

        // AlertDialog buttons exist only after super.onStart has shown the dialog, which is why
        // they are wired here rather than in onCreateDialog.
        val dialog = getDialog() as AlertDialog?

        if (dialog != null) {
            // A listener set directly on the button replaces the default click handling, so the
            // dialog stays open while it rescans.
            scanButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            scanButton.setOnClickListener { view ->
                scanResults.clear()
                scanResultsAdapter.notifyDataSetChanged()
                beginScan()
            }

            val buttonBack = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
            buttonBack.setOnClickListener { view ->
                listener?.onDeviceSelected(this@VbusBleDeviceScanDialog)
                dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reset before the result is checked, so a later onCreateDialog may prompt again.
        waitingForBluetoothEnable = false

        // A refused prompt disables rescanning; scanButton must already have been set in onStart.
        if (requestCode == requestEnableBluetooth && resultCode != Activity.RESULT_OK) {
            scanButton.isEnabled = false
            Toast.makeText(appContext, appContext.getString(R.string.bluetooth_not_enabled), Toast.LENGTH_LONG).show()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stopping here also cancels the pending timer, so no scan keeps running in the
        // background.
        stopScan()
    }

    override fun onDestroy() {
        super.onDestroy()
        appContext.unregisterReceiver(bluetoothStateReceiver)
    }

    override fun onDestroyView() {
        // Keeps the retained dialog from being dismissed when its view is destroyed

        if (retainInstance) {
            dialog?.setDismissMessage(null)
        }

        super.onDestroyView()
    }


    /**
     * Set the listener for events coming from this dialog.
     */
    fun setListener(listener: ScanDialogListener) {
        this.listener = listener
    }

    private fun requestBluetoothEnable() {
        val btAdapter = bluetoothAdapter
        // A null adapter also launches the prompt.
        if (btAdapter == null || !btAdapter.isEnabled) {

            waitingForBluetoothEnable = true

            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableIntent, requestEnableBluetooth)
       }
    }

    /**
     * Clears all scan results.
     */
    private fun clearScanResults() {
        scanResults.clear()
        addresses.clear()
        scanResultsAdapter.notifyDataSetChanged()
    }

    /**
     * Start scanning.
     */
    private fun beginScan() {
        // Each scan starts from an empty list, and addresses is cleared too, so previously seen
        // devices can be listed again.
        clearScanResults()

        if (!BluetoothUtils.DeviceCapabilities.isBleSupported(appContext)) {

            // Appends " LE" to the general not-supported message.
            val errorMsg = appContext.getString(R.string.error_bluetooth_not_supported) + " LE"
            Toast.makeText(appContext, errorMsg, Toast.LENGTH_LONG).show()

        } else {

            val btAdapter = bluetoothAdapter
            if (btAdapter != null && btAdapter.isEnabled) {
                // The stop is scheduled before the scan starts, so every scan is bounded by
                // scanPeriod; with the adapter null or off, nothing is scheduled and no scan
                // starts.
                handler.postDelayed(stopScanRunnable, scanPeriod.millis)
                bluetoothAdapter?.startLeScan(leScanCallback)
            }
        }
    }

    /**
     * Stop scanning.
     */
    private fun stopScan() {
        // Removing the pending runnable keeps an earlier timer from cutting a later scan short.
        handler.removeCallbacks(stopScanRunnable)
        bluetoothAdapter?.stopLeScan(leScanCallback)
        hideProgress()
    }

    /**
     * Hide progress indicator and enable scan button.
     */
    private fun hideProgress() {
        // Relies on progressBar set in onCreateDialog and scanButton set in onStart.
        progressBar.visibility = View.GONE
        scanButton.isEnabled = true
    }

    private fun getScanUuids(): Array<UUID> {

        // The scan callback uses these UUIDs; an empty array turns UUID filtering off for that
        // device type.
        return when (vbusBrandedDevice.vbusDevice) {
            EldDeviceType.ATLAS,
            EldDeviceType.MGNOBDBA,
            EldDeviceType.PACIFIC_TRACK ->
                arrayOf(Uart.RX_SERVICE_UUID)
            EldDeviceType.GEOMETRIS ->
                arrayOf(GeometrisDataReader.Services.OBD_SERVICE.uuid)
            else ->
                arrayOf()
        }
    }

    /**
     * Sorts currently available scan results by the given criteria.
     */
    private fun sortResults(checkedId: Int) {
        // A checkedId of -1 (nothing checked) or any other id falls through to signal sorting;
        // lists of zero or one entry skip sorting but still notify.
        when (checkedId) {
            R.id.sortByName -> if (scanResults.size > 1) scanResults.sortWith(ScanNameComparator())
            else -> if (scanResults.size > 1) scanResults.sortWith(ScanSignalComparator())
        }
        scanResultsAdapter.notifyDataSetChanged()
    }

    /**
     * Adds a new scan result.
     */
    private fun storeScanResult(address: String, scanInfo: ScanInfo) {
        // The address is recorded so that the callback's duplicate check rejects later
        // advertisements from this device.
        addresses.add(address)
        scanResults.add(scanInfo)
        // Re-sorting after each new result keeps the list ordered by the checked option as results
        // arrive.
        sortResults(sortingOptions.checkedRadioButtonId)
    }

    /**
     * Parses UUIDs advertised by a ble device.
     *
     * @param advertisedData The raw advertising data
     * @return All uuids parsed
     */
    private fun parseUuids(advertisedData: ByteArray): List<UUID> {
        // Walks the advertising structures, each made of a length byte, then a type byte, then
        // data, where the length counts the type byte plus the data.
        val uuids = ArrayList<UUID>()

        var offset = 0
        // The loop runs only while at least three bytes remain from offset.
        while (offset < advertisedData.size - 2) {
            var len = advertisedData[offset++].toInt() and 0xFF
            // A zero length ends the significant data, and a length running past the array stops
            // parsing; UUIDs found so far are still returned.
            if (len == 0 || offset + len > advertisedData.size) {
                break
            }

            val type = advertisedData[offset++].toInt()
            // Types not handled below are skipped by len - 1 bytes, because the type byte was
            // already consumed.
            when (type) {
                // Types 0x02 and 0x03 hold 16-bit UUIDs, little-endian, placed in the Bluetooth
                // base UUID; the bytes 0x0D 0x18 give 0x180D, which becomes
                // 0000180d-0000-1000-8000-00805f9b34fb, and a length of 3 reads exactly one UUID.
                0x02, 0x03 -> {
                    while (len > 1 && offset + 1 < advertisedData.size) {
                        val uuid16 = (advertisedData[offset++].toInt() and 0xFF) + ((advertisedData[offset++].toInt() and 0xFF) shl 8)
                        len -= 2
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)))
                    }
                }
                // Types 0x06 and 0x07 hold 128-bit UUIDs stored little-endian, so the first long
                // read is the low half of the UUID; offset++ plus offset += 15 advances exactly 16
                // bytes per UUID.
                0x06, 0x07 -> {
                    while (len >= 16) {
                        try {
                            val buffer = ByteBuffer.wrap(advertisedData, offset++, 16).order(ByteOrder.LITTLE_ENDIAN)
                            val mostSigBits = buffer.long
                            val leastSigBits = buffer.long
                            uuids.add(UUID(leastSigBits, mostSigBits))

                        } catch (e: IndexOutOfBoundsException) {
                            // A wrap range past the end of the array is logged and that UUID is
                            // skipped; the offset still advances by 16.
                            Log.e(TAG, e.toString())
                        }

                        offset += 15
                        len -= 16
                    }
                }
                else -> offset += len - 1
            }
        }

        return uuids
    }

    private fun signalBarIcon(signalLevel: Int): Int {

        // Maps levels 0 to 4 to bar drawables; any other value shows the empty bar.
        return when (signalLevel) {
            0 -> R.drawable.ic_signal_bar_0
            1 -> R.drawable.ic_signal_bar_1
            2 -> R.drawable.ic_signal_bar_2
            3 -> R.drawable.ic_signal_bar_3
            4 -> R.drawable.ic_signal_bar_4
            else -> R.drawable.ic_signal_bar_0
        }
    }

    /**
     * Listens for events coming from this dialog.
     */
    interface ScanDialogListener {
        /**
         * Triggered when the dialog's back button is pressed.
         */
        fun onDeviceSelected(dialog: DialogFragment)
    }

    /**
     * Holds useful scan info.
     */
    class ScanInfo constructor(
            val name: String,
            val address: String,
            val rssi: Int)


    /**
     * Adapts scan results to rows.
     */
    private inner class ScanResultsAdapter(
            context: Context,
            private val items: List<ScanInfo>) : BaseAdapter() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row view when one is given.
            val view = convertView
                    ?: inflater.inflate(R.layout.list_row_vbus_ble_device_scan, parent, false)

            val addressTv = view.findViewById<TextView>(R.id.addressTv)!!
            val nameTv = view.findViewById<TextView>(R.id.nameTv)!!
            val rowNumberTv = view.findViewById<TextView>(R.id.rowNumberTv)!!
            val imageView = view.findViewById<ImageView>(R.id.strengthLevel)!!

            imageView.visibility = View.VISIBLE

            // Row numbers are one-based.
            rowNumberTv.text = (position + 1).toString()

            val scanInfo = items[position]

            // Maps RSSI in dBm onto five levels, 0 to 4, the range signalBarIcon handles.
            val signalLevel = WifiManager.calculateSignalLevel(scanInfo.rssi, 5)

            addressTv.text = scanInfo.address
            nameTv.text = scanInfo.name
            imageView.setImageResource(signalBarIcon(signalLevel))

            return view
        }
    }

    /**
     * Compares scan device names.
     */
    private class ScanNameComparator : Comparator<ScanInfo> {

        override fun compare(lhs: ScanInfo, rhs: ScanInfo): Int {
            // The swapped operands sort names in descending, case-sensitive order, so "Zeta" comes
            // before "Alpha".
            return rhs.name.compareTo(lhs.name)
        }
    }

    /**
     * Compares scan device signal strength.
     */
    private class ScanSignalComparator : Comparator<ScanInfo> {

        override fun compare(lhs: ScanInfo, rhs: ScanInfo): Int {
            // The swapped operands put stronger signals first, so -40 comes before -80.
            return Integer.valueOf(rhs.rssi).compareTo(lhs.rssi)
        }
    }


    /**
     * Adapted to an OnItemClickListener in onCreateDialog; position indexes the current sorted
     * order, and the scan stops before the dialog closes.
     */
    private val onItemClick: (AdapterView<*>, View, Int, Long) -> Unit = { parent, view, position, id ->

        // pass the selected device's address and name on as the connection target

        stopScan()

        val scanInfo = scanResultsAdapter.getItem(position) as ScanInfo

        val dvm = VbusConnectionDialogChain.getInstanceLazy()
        dvm.setTargetDevice(scanInfo.address, scanInfo.name)
        dismiss()
    }

    /**
     * Creates a new instance of this [vBus connection ble scan] dialog.
     */
    companion object {

        /**
         * The key shared by newInstance and onCreate.
         */
        private const val ARG_VBUS_BRANDED_DEVICE = "ARG_VBUS_BRANDED_DEVICE"

        /**
         * Supplies the argument that onCreate requires; Android restores the argument bundle with
         * the fragment.
         */
        fun newInstance(targetVbusBrandedDevice: VbusDeviceType): VbusBleDeviceScanDialog {
            val scanDialog = VbusBleDeviceScanDialog()
            val args = Bundle()
            args.putSerializable(ARG_VBUS_BRANDED_DEVICE, targetVbusBrandedDevice)
            scanDialog.arguments = args

            return scanDialog
        }
    }
}
