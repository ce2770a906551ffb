/*
 * Bridges a BLE device to the shared vbus pipeline. start gets the library's manager, connects to
 * the given device with a callback limited to data records plus a connection listener, and
 * registers a local broadcast receiver that asks for debug dumps. Each incoming record is copied
 * field by field into currentData on the worker handler's thread and passed through
 * processVbusData, whose result replaces currentData. A disconnect report posts a connection reset
 * to the error handler. stop undoes start in reverse order and then runs the base class cleanup.
 */
package com.solnonia.vtlib.vbus.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener
import io.reactivex.Observer
import org.joda.time.DateTime

class EldBleManager(
    appContext: Context,
    devicePreferences: VtDevicePreferences,
    userSession: IUserSession,
    workerHandler: Handler,
    selectedVehicle: VbusVehicle,
    managerName: String,
    private val btDevice: BluetoothDevice,
    vbusCachedDataObserver: Observer<VbusData>,
    vbusDataObserver: Observer<VbusData>,
    errorHandler: ConnectionMessageListener
) : VbusDataProcessor(
    appContext,
    devicePreferences,
    userSession,
    workerHandler,
    selectedVehicle,
    managerName,
    vbusCachedDataObserver,
    vbusDataObserver,
    errorHandler
) {
    private val logTag: String = EldBleManager::class.java.simpleName
    /**
     * Passed to connect so only data records are requested; onRecord also checks the type, so any
     * other event is ignored.
     */
    private val recordTypes: Set<com.caltafen.ble.EldEventType> = setOf(com.caltafen.ble.EldEventType.ELD_DATA_RECORD)
    /**
     * Set only in start, so reading it earlier throws; stop checks isInitialized for this reason,
     * while sendDebugData expects start to have run.
     */
    lateinit var eldManager: com.caltafen.ble.EldBleManager

    override fun start() {
        eldManager = com.caltafen.ble.EldBleManager.getInstance(context, "YOUR_ELD_API_KEY")
        eldManager.connect(eldDataCallback, recordTypes, gattCallback, btDevice)
        // Any local broadcast with this action from anywhere in the app triggers a debug dump.
        LocalBroadcastManager.getInstance(context).registerReceiver(debugDataReceiver, IntentFilter("ACTION_IOSIX_SEND_DEBUG_DATA"))
    }

    /**
     * Runs on the worker thread when posted by debugDataReceiver, and shows and logs whatever the
     * library's dump request returns.
     */
    fun sendDebugData() {
        val dataSent = eldManager.requestDebugDump()
        Toast.makeText(context, "Debug data sent: $dataSent", Toast.LENGTH_SHORT).show()
        Log.d("Debug Data Sent: ", dataSent.toString())
    }

    private val debugDataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Posted so the dump request runs on the worker handler's thread rather than the
            // broadcast thread.
            workerHandler.post { sendDebugData() }
        }
    }

    override fun stop() {
        try {
            // Throws IllegalArgumentException if start never registered the receiver; it is caught
            // so the disconnect and base cleanup still run.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(debugDataReceiver)
        } catch (e: IllegalArgumentException) {
            // receiver was not registered
        }
        if (this::eldManager.isInitialized) {
            eldManager.disconnect()
        }
        super.stop()
    }

    companion object

    private val gattCallback = object : com.caltafen.ble.ConnectionListener() {
        override fun onValue(status: Int) {
            // Only the connected and disconnected states are acted on; any other status value does
            // nothing.
            if (status == BluetoothProfile.STATE_CONNECTED) {
                Log.i(logTag, "Bluetooth LE Connected")
            } else if (status == BluetoothProfile.STATE_DISCONNECTED) {
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(logTag, "gattCallback Bluetooth LE Disconnected")
                }
                // Posted so the reset runs on the worker thread; the message names this manager
                // and the flag is passed as true.
                workerHandler.post {
                    errorHandler.resetConnection(
                        "Request time out. $managerName connection will be reset.",
                        true
                    )
                }
            }
        }
    }

    private val eldDataCallback = object : com.caltafen.ble.EldDataCallback() {
        override fun onRecord(data: com.caltafen.ble.EldRecord?, eventType: com.caltafen.ble.EldEventType?) {
            if (eventType == com.caltafen.ble.EldEventType.ELD_DATA_RECORD) {
                try {
                    workerHandler.post {
                        // The record is taken to be an EldDataRecord because only ELD_DATA_RECORD
                        // events reach this point.
                        val iosixData = data as com.caltafen.ble.EldDataRecord
                        // All readings from one record share this single timestamp, so they line
                        // up exactly.
                        val rightNow = DateTime.now()
                        currentData.deviceVersion = iosixData.firmwareVersion
                        currentData.vin = iosixData.vin
                        currentData.odometer = iosixData.odometer
                        currentData.odometerTimestamp = rightNow
                        currentData.engineHours = iosixData.engineHours
                        currentData.engineHoursTimestamp = rightNow
                        currentData.rpm = iosixData.rpm
                        currentData.rpmTimestamp = rightNow
                        currentData.speed = iosixData.speed
                        currentData.speedTimestamp = rightNow
                        // A coordinate of exactly 0.0 counts as no fix and is stored as null. For
                        // example, latitude 0.0 and longitude 12.5 give a null latitude and a
                        // longitude of 12.5.
                        currentData.latitude = if (iosixData.latitude == 0.0) null else iosixData.latitude
                        currentData.longitude = if (iosixData.longitude == 0.0) null else iosixData.longitude
                        // Unlike the other readings, the GPS time comes from the device's own
                        // timestamp and not from rightNow.
                        currentData.gpsTimestamp = DateTime(iosixData.gpsTimestamp)
                        currentData.timestamp = rightNow
                        // The returned object becomes currentData for the next record.
                        currentData = processVbusData(currentData)
                    }
                } catch (e: Exception) {
                    Log.e(logTag, "failed to parse iosix data", e)
                    if (devicePreferences.isDebugMode) ErrorLogger.logException(e)
                }
            }
        }
    }
}
