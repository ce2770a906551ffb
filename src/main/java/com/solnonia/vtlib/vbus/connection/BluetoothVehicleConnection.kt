/*
 * Connects a vehicle device manager to its ELD over Bluetooth and keeps that link in step with the
 * adapter's on/off state. doConnect runs the base connect step, then takes the selected vehicle's
 * MAC address, validates it, stops discovery and passes the resolved BluetoothDevice to the
 * subclass's startBluetoothConnection. A broadcast receiver registered at construction resets the
 * connection when Bluetooth is switched back on. dispose unregisters that receiver before the base
 * cleanup. If the adapter is missing or off, the user is told and a dialog activity is launched
 * instead of connecting.
 */
package com.solnonia.vtlib.vbus.connection

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.solnonia.vtlib.activities.BluetoothNotEnabledActivityDialog
import com.solnonia.vtlib.driverhistory.EventFactory
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import com.solnonia.vtlib.vbus.ble.DataReaderFactory
import java.util.Locale

/**
 * Base class that provides connection management for a Bluetooth ELD.
 */
abstract class BluetoothVehicleConnection(
    selectedVehicle: VbusVehicle,
    userSession: IUserSession,
    workerHandler: Handler,
    connectionStatusDbHelper: DeviceManagerConnectionStatusDbHelper,
    eldMalfunctionDbHelper: EldMalfunctionDao,
    devicePrefs: VtDevicePreferences,
    dataReaderFactory: DataReaderFactory,
    eventFactory: EventFactory
) : AbstractVbusDeviceManager(
    selectedVehicle,
    userSession,
    workerHandler,
    connectionStatusDbHelper,
    eldMalfunctionDbHelper,
    devicePrefs,
    dataReaderFactory,
    eventFactory
) {
    private val tag = BluetoothVehicleConnection::class.java.simpleName
    /**
     * Fixed limit that subclasses read through maxConnectAttempts; nothing in this class counts
     * attempts itself.
     */
    private val maxAttempts = 3

    /**
     * Listens only for adapter state changes: STATE_OFF just notifies and logs, STATE_ON also
     * resets the connection, and transitional states such as turning on or off reach neither
     * branch and only produce the closing debug log.
     */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                // A broadcast without the state extra yields BluetoothAdapter.ERROR, which matches
                // neither branch, so nothing is reset.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)

                when (state) {
                    BluetoothAdapter.STATE_OFF -> {
                        Toast.makeText(context, "Bluetooth disabled.", Toast.LENGTH_LONG).show()

                        if (devicePrefs.isDebugMode) {
                            ErrorLogger.logMessage(tag, "onReceive BluetoothAdapter.STATE_OFF connectionStatus=$connectionStatus")
                        }
                    }

                    BluetoothAdapter.STATE_ON -> {
                        Toast.makeText(context, "Bluetooth enabled.", Toast.LENGTH_LONG).show()

                        if (devicePrefs.isDebugMode) {
                            ErrorLogger.logMessage(tag, "onReceive BluetoothAdapter.STATE_ON connectionStatus=$connectionStatus")
                        }

                        // The reset is skipped once this manager has been disposed, so a late
                        // state broadcast cannot restart a connection that was closed.
                        if (!isDisposed)
                            resetConnection("Bluetooth re-enabled. Bluetooth connection will be reset.", false)
                    }
                }

                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag, "onReceive finishing connectionStatus=$connectionStatus")
                }
            }
        }
    }

    /**
     * Registered in the constructor, so every instance listens until dispose() unregisters it.
     */
    init {
        context.registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    /**
     * Read-only view of maxAttempts, currently 3, for subclasses that retry the connection.
     */
    protected val maxConnectAttempts: Int
        get() = maxAttempts

    /**
     * Method to be overridden by subclasses.
     * This is the actual code that starts the Bluetooth connection.
     */
    protected abstract fun startBluetoothConnection(eldDevice: BluetoothDevice)

    /**
     * The address comes from the selected vehicle each time it is called, so doConnect always uses
     * the vehicle's current ELD MAC address.
     */
    private fun selectedDeviceAddress(): String {
        return selectedVehicle.eldMacAddress
    }

    override fun doConnect() {
        if (devicePrefs.isDebugMode) {
            ErrorLogger.logMessage(tag, "connect")
        }

        // The base connect step runs before any Bluetooth work, so its setup is already done when
        // the subclass starts connecting.
        super.doConnect()

        connectToBluetooth(selectedDeviceAddress())
    }

    /**
     * Validates the MAC address and device name and then starts the Bluetooth connection.
     */
    private fun connectToBluetooth(deviceAddress: String) {
        // BluetoothAdapter.checkBluetoothAddress accepts only uppercase hex letters, so
        // "00:11:aa:bb:22:33" would be rejected unless it is first turned into
        // "00:11:AA:BB:22:33".
        val macAddress = deviceAddress.uppercase(Locale.getDefault())

        //Get the connection done
        Log.d(tag, "Starting Bluetooth service..")

        // getDefaultAdapter returns null on hardware without Bluetooth; that case takes the same
        // path as a disabled adapter.
        val btAdapter = BluetoothAdapter.getDefaultAdapter()

        if (devicePrefs.isDebugMode) {
            ErrorLogger.logMessage(tag, "connectToBluetooth starting btAdapter.getState()=" + btAdapter?.state)
        }

        if (btAdapter != null && btAdapter.isEnabled) {
            if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                notifyConnectionMessage("No Bluetooth device has been selected or an invalid MAC address has been entered.")
                return
            }

            // getRemoteDevice builds a device object for any valid address, even one never paired
            // or discovered, so its name may be null.
            val eldDevice = btAdapter.getRemoteDevice(macAddress)
            val eldDeviceName = eldDevice.name

            // With no known name the name check is skipped and the connection goes ahead.
            if (eldDeviceName != null) {
                val message = checkDeviceName(eldDeviceName)

                // Any non-blank message blocks the connection and is passed to the user. As
                // written, checkDeviceName always returns null, so nothing is ever blocked
                // here.
                if (message != null && !message.isBlank()) {
                    Log.e(tag, message)
                    notifyConnectionMessage(message)
                    return
                }
            }

            Log.d(tag, "Stopping Bluetooth discovery.")

            if (devicePrefs.isDebugMode) {
                ErrorLogger.logMessage(
                    tag, "connectToBluetooth Stopping Bluetooth discovery btAdapter.getState()=" + btAdapter.state
                )
            }

            // Discovery is cancelled before connecting because an active scan slows down or
            // disturbs new Bluetooth connections.
            btAdapter.cancelDiscovery()

            if (devicePrefs.isDebugMode) {
                ErrorLogger.logMessage(
                    tag, "connectToBluetooth startBluetoothConnection btAdapter.getState()=" + btAdapter.state
                )
            }

            // The subclass performs the actual connection, and the adapter state is logged both
            // before and after this call.
            startBluetoothConnection(eldDevice)

            Log.d(tag, "Service started.")

            if (devicePrefs.isDebugMode) {
                ErrorLogger.logMessage(
                    tag, "connectToBluetooth Bluetooth Service Started btAdapter.getState()=" + btAdapter.state
                )
            }
        } else {
            // Reached when there is no adapter or it is turned off; the user gets a message and a
            // prompt to enable Bluetooth, and no connection is attempted.
            notifyConnectionMessage("Bluetooth not enabled")
            val intent = Intent(context, BluetoothNotEnabledActivityDialog::class.java)
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a context that
            // may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Returns an error message if the named device must not be connected, or null otherwise.
     */
    @Suppress("UNUSED_PARAMETER")
    protected fun checkDeviceName(deviceName: String): String? {
        return null
    }

    /**
     * Unregisters the Bluetooth state receiver added in init. If it is already unregistered, the
     * platform throws IllegalArgumentException; that is logged and ignored so that super.dispose()
     * still runs and a repeated close cannot fail.
     */
    override fun dispose() {
        if (devicePrefs.isDebugMode) {
            ErrorLogger.logMessage(tag, "dispose")
        }

        try {
            context.unregisterReceiver(stateReceiver)
        } catch (e: IllegalArgumentException) {
            Log.d(tag, "No broadcast receiver registered", e)
        }
        super.dispose()
    }
}
