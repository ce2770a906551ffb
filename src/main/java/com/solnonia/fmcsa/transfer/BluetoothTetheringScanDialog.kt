/*
 * Shows the phone's bonded Bluetooth devices in a single-choice dialog and tethers to the one the
 * user taps. A tap creates the hidden BluetoothPan profile by reflection, with BtProfileListener
 * as its callback. When that service connects, the listener calls the proxy's connect method by
 * reflection for the device stored in selectedBtDevice. A successful call waits eight seconds,
 * then passes the device and proxy to the ConnectionListener and dismisses; any failure calls
 * onConnectionFailed instead. The list is filled by refreshDevices on each resume and from the
 * scan button, which asks to enable Bluetooth when it is off.
 */
package com.solnonia.fmcsa.transfer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.DialogTitle
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ProgressDialogFragment
import com.solnonia.vtlib.util.BluetoothUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class BluetoothTetheringScanDialog : BaseDialogFragment() {
    private val TAG = BluetoothTetheringScanDialog::class.java.simpleName

    /**
     * Renaming the generated setter keeps its JVM signature from clashing with
     * setConnectionListener below, since both take one ConnectionListener once nullability is
     * erased.
     */
    @set:JvmName("updateConnectionListener")
    private var connectionListener: ConnectionListener? = null
    private val dialogTag = "BtConnectDialogTag"
    /**
     * Looked up by dialogTag in onStart, so an instance already held by the fragment manager is
     * reused instead of adding a second one.
     */
    private var connectingDialog: ProgressDialogFragment? = null

    private lateinit var progressBar: ProgressBar
    private lateinit var scanButton: Button
    private lateinit var negativeButton: Button

    private val requestEnableCode = 1
    /**
     * Set by onActivityResult when the enable request is refused and consumed by the next
     * onResume, so that resume does not launch the request again.
     */
    private var enableRequestDeclined = false
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * The same list instance backs btListAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val pairedBluetoothDevices = ArrayList<BluetoothDevice>()
    private lateinit var btListAdapter: BtListAdapter

    /**
     * Written by the item click before the PAN proxy is created, and read later by
     * BtProfileListener once the service connects.
     */
    private lateinit var selectedBtDevice: BluetoothDevice

    interface ConnectionListener {

        fun onConnectionFailed()

        /**
         * Notifies the listener that a BluetoothDevice has been successfully connected.
         *
         * @param device the connected device
         * @param pan the service proxy object that can be used to close the connection
         */
        fun onDeviceConnected(device: BluetoothDevice, pan: BluetoothProfile)
    }

    companion object {
        /**
         * Use this to get a new instance. DO NOT use the constructor automatically.  This is necessary for fragment persistence.
         *
         * @return Dialog fragment
         */
        fun newInstance(): BluetoothTetheringScanDialog {
            val dialog = BluetoothTetheringScanDialog()
            // Keeps the fragment across configuration changes; onDestroyView checks this flag.
            dialog.retainInstance = true    // Access to fragment persistence
            return dialog
        }
    }

    fun setConnectionListener(btConnectionListener: ConnectionListener) {
        connectionListener = btConnectionListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        btListAdapter = BtListAdapter(
                requireContext(),
                R.layout.list_row_bluetooth_tethering_device_scan,
                pairedBluetoothDevices
        )

        @SuppressLint("PrivateApi")
        val itemClick =
            DialogInterface.OnClickListener { _, which ->
                if (activity != null) {
                    // The progress dialog is shown only while the fragment is attached;
                    // BtProfileListener dismisses it on either outcome.
                    connectingDialog?.show(
                            requireFragmentManager(), dialogTag)
                }
                // which is the tapped row position, and it indexes pairedBluetoothDevices directly
                // because the adapter shows that list in order.
                selectedBtDevice = pairedBluetoothDevices[which]

                // BluetoothPan is a hidden API, so it is created through reflection
                try {
                    val panClass = Class.forName("android.bluetooth.BluetoothPan")
                    val constructor = panClass.getDeclaredConstructor(Context::class.java, BluetoothProfile.ServiceListener::class.java)
                    constructor.isAccessible = true
                    // The new instance is not kept; the profile service hands the proxy to
                    // BtProfileListener.onServiceConnected, which carries on the connection.
                    constructor.newInstance(appContext, BtProfileListener())
                } catch (e: Exception) {
                    Log.e(TAG, "Unable to reflect android.bluetooth.BluetoothPan", e)
                    // Any reflection failure, such as the class or constructor being absent on
                    // this platform, ends the flow here as a failed connection.
                    connectionListener?.onConnectionFailed()
                    dismiss()
                }
            }

        val customTitle = requireActivity().layoutInflater.inflate(R.layout.dialog_custom_title, null)
        val title = customTitle.findViewById<DialogTitle>(R.id.dialogTitle)
        title.setText(R.string.paired_bluetooth_devices)

        progressBar = customTitle.findViewById(R.id.progressBar)

        // Buttons get null listeners here and are rebound in onStart; the positive button,
        // labelled cancel, keeps the default behaviour and simply dismisses.
        val builder = AlertDialog.Builder(requireContext())
                .setCustomTitle(customTitle)
                .setSingleChoiceItems(btListAdapter, -1, itemClick)
                .setNegativeButton(R.string.pair, null)
                .setNeutralButton(R.string.scan, null)
                .setPositiveButton(R.string.cancel, null)

        return builder.create()
    }

    override fun onStart() {
        super.onStart()

        connectingDialog = requireFragmentManager().findFragmentByTag(dialogTag) as ProgressDialogFragment?
        if (connectingDialog == null) {
            val message = resources.getString(R.string.connecting_bluetooth_device)
            connectingDialog = ProgressDialogFragment.newInstance(null, message)
        }

        val d = dialog as AlertDialog

        scanButton = d.getButton(Dialog.BUTTON_NEUTRAL)
        // Setting the listener on the button itself replaces AlertDialog's handler, so scanning
        // and opening settings leave this dialog open.
        scanButton.setOnClickListener { refreshDevices() }

        negativeButton = d.getButton(Dialog.BUTTON_NEGATIVE)
        negativeButton.setOnClickListener(
                View.OnClickListener {
                    val service = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                    service.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    appContext.startActivity(service)
                }
        )
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume picks up devices paired in Settings, or an adapter the user
        // just enabled. The resume right after a declined enable request does not prompt again.
        if (enableRequestDeclined) {
            enableRequestDeclined = false
        } else {
            refreshDevices()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // onActivityResult runs before the following onResume, so a declined prompt sets the flag
        // here, that onResume clears it without refreshing, and the list stays empty until the
        // user taps scan.
        if (requestCode == requestEnableCode && resultCode != Activity.RESULT_OK) {
            enableRequestDeclined = true
        }
    }

    override fun onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is torn down on a configuration change.
        if (retainInstance && dialog != null)
            dialog!!.setDismissMessage(null)
        super.onDestroyView()
    }

    /**
     * Clears, scans, populates the device data structure.
     */
    private fun refreshDevices() {
        // Clearing first means a disabled or unsupported adapter leaves an empty list rather than
        // stale devices.
        clearDevices()

        if (!BluetoothUtils.DeviceCapabilities.isBluetoothSupported(appContext)) {
            Toast.makeText(appContext, appContext.getString(R.string.error_bluetooth_not_supported), Toast.LENGTH_LONG).show()
        } else if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            showScanning()

            // Only bonded devices are listed and no discovery runs, so the progress bar is shown
            // and hidden within this one call.
            pairedBluetoothDevices.addAll(bluetoothAdapter.bondedDevices)
            btListAdapter.notifyDataSetChanged()

            hideScanning()
        } else if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
            val enableBluetooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // The outcome returns through onActivityResult with requestEnableCode; an accepted
            // request is picked up by the refresh in the next onResume.
            startActivityForResult(enableBluetooth, requestEnableCode)
        }
    }

    private fun showScanning() {
        progressBar.visibility = View.VISIBLE
        scanButton.isEnabled = false
    }

    private fun hideScanning() {
        progressBar.visibility = View.GONE
        scanButton.isEnabled = true
    }

    private fun clearDevices() {
        pairedBluetoothDevices.clear()
        btListAdapter.notifyDataSetChanged()
    }

    private inner class BtProfileListener : BluetoothProfile.ServiceListener {

        @SuppressLint("PrivateApi", "CheckResult")
        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
            try {
                // connect is looked up on the proxy's runtime class; a false result or any
                // reflection exception falls through to the failure path below.
                val connectMethod = proxy.javaClass.getDeclaredMethod("connect", BluetoothDevice::class.java)
                if (connectMethod.invoke(proxy, selectedBtDevice) as Boolean) {
                    // After a successful connect call, the timer waits eight seconds with the
                    // connecting dialog still visible, then reports the result on the main thread.
                    Observable.timer(8, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<Long> {
                                @Throws(Exception::class)
                                override fun accept(onTimeout: Long?) {
                                    connectingDialog?.dismissDialog()

                                    connectionListener?.onDeviceConnected(selectedBtDevice, proxy)

                                    dismiss()
                                }
                            })

                    val closeMethod = proxy.javaClass.getDeclaredMethod("close")
                    closeMethod.isAccessible = true
                    closeMethod.invoke(proxy)
                    return
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to reflect android.bluetooth.BluetoothPan", e)
            }

            // reached when the connect call failed or could not be made
            connectingDialog?.dismissDialog()
            connectionListener?.onConnectionFailed()

            dismiss()
        }

        override fun onServiceDisconnected(profile: Int) {

        }
    }

    /**
     * Renders pairedBluetoothDevices; row ids are just positions, so they change whenever the list
     * is refreshed.
     */
    private inner class BtListAdapter(context: Context, private val layoutResId: Int, private val btDeviceList: List<BluetoothDevice>) : BaseAdapter() {
        private val inflater = LayoutInflater.from(context)

        override fun getCount(): Int {
            return btDeviceList.size
        }

        fun getDevice(position: Int): BluetoothDevice {
            return btDeviceList[position]
        }

        override fun getItem(position: Int): Any {
            return getDevice(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = convertView ?: inflater.inflate(layoutResId, parent, false)
            // A recycled row already carries its Holder in its tag, so findViewById runs only when
            // a row is first inflated.
            val listEntry = (row.tag ?: Holder(row)) as Holder
            row.tag = listEntry
            val device = getDevice(position)
            // A device name can be null, so the unknown string is shown in its place.
            listEntry.nameView.text = device.name ?: appContext.getString(R.string.unknown)
            listEntry.addressView.text = device.address
            return row
        }

        private inner class Holder internal constructor(row: View) {
            internal val nameView: TextView = row.findViewById(R.id.btDeviceNameTv)
            internal val addressView: TextView = row.findViewById(R.id.btDeviceMacAddressTv)
        }
    }

}
