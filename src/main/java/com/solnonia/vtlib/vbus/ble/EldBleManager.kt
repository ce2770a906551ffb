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
import io.reactivex.i
import org.joda.time.DateTime

/**
 * Feeds ELD data records from one BLE device into the shared processing pipeline, and owns the
 * listener registration and the debug-data broadcast receiver for that connection.
 */
class EldBleManager(
    appContext: Context,
    devicePreferences: VtDevicePreferences,
    userSession: IUserSession,
    workerHandler: Handler,
    selectedVehicle: VbusVehicle,
    managerName: String,
    private val btDevice: BluetoothDevice,
    vbusCachedDataObserver: i<VbusData>,
    vbusDataObserver: i<VbusData>,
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
    private val recordTypes: Set<com.a.a.e> = setOf(com.a.a.e.ELD_DATA_RECORD)
    /**
     * Set only in start(), so stop() checks isInitialized before shutting it down.
     */
    lateinit var eldManager: com.a.a.v

    override fun start() {
        eldManager = com.a.a.v.a(context, "YOUR_ELD_API_KEY")
        eldManager.a(eldDataCallback, recordTypes, gattCallback, btDevice)
        // The receiver is registered here and removed in stop(), which tolerates stop() being
        // called without a matching start().
        LocalBroadcastManager.getInstance(context).registerReceiver(debugDataReceiver, IntentFilter("ACTION_IOSIX_SEND_DEBUG_DATA"))
    }

    fun sendDebugData() {
        val dataSent = eldManager.c()
        Toast.makeText(context, "Debug data sent: $dataSent", Toast.LENGTH_SHORT).show()
        Log.d("Debug Data Sent: ", dataSent.toString())
    }

    /**
     * Broadcasts arrive on the main thread, so the send is moved onto the worker handler.
     */
    private val debugDataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            workerHandler.post { sendDebugData() }
        }
    }

    override fun stop() {
        // LocalBroadcastManager throws IllegalArgumentException when the receiver was never
        // registered, for example when stop() runs before start().
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(debugDataReceiver)
        } catch (e: IllegalArgumentException) {
            // receiver was not registered
        }
        if (this::eldManager.isInitialized) {
            eldManager.e()
        }
        super.stop()
    }

    companion object

    private val gattCallback = object : com.a.a.a_2 {
        override fun a(status: Int) {
            // Any status other than connected or disconnected is ignored.
            if (status == BluetoothProfile.STATE_CONNECTED) {
                Log.i(logTag, "Bluetooth LE Connected")
            } else if (status == BluetoothProfile.STATE_DISCONNECTED) {
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(logTag, "gattCallback Bluetooth LE Disconnected")
                }
                // The reset message is posted to the worker handler so it runs on the same thread
                // as data processing.
                workerHandler.post {
                    errorHandler.showMessage(
                        "Request time out. $managerName connection will be reset.",
                        true
                    )
                }
            }
        }
    }

    private val eldDataCallback = object : com.a.a.b_2 {
        override fun a(data: com.a.a.d?, eventType: com.a.a.e?) {
            // Only ELD data records are handled, which matches the single record type requested in
            // start().
            if (eventType == com.a.a.e.ELD_DATA_RECORD) {
                try {
                    // The catch only covers posting; a failed cast or setter inside the posted
                    // block is thrown on the worker thread, not here.
                    workerHandler.post {
                        val iosixData = data as com.a.a.o
                        // One timestamp is shared by odometer, engine hours, RPM, speed and the
                        // record so they line up exactly.
                        val rightNow = DateTime.now()
                        currentData.setDeviceVersion(iosixData.j())
                        currentData.setVin(iosixData.b())
                        currentData.setOdometer(iosixData.e())
                        currentData.setOdometerTimestamp(rightNow)
                        currentData.setEngineHours(iosixData.f())
                        currentData.setEngineHoursTimestamp(rightNow)
                        currentData.setRpm(iosixData.c())
                        currentData.setRpmTimestamp(rightNow)
                        currentData.setSpeed(iosixData.d())
                        currentData.setSpeedTimestamp(rightNow)
                        // A coordinate of exactly 0.0 is stored as null, so a missing fix is not
                        // recorded as a real position.
                        currentData.setLatitude(if (iosixData.g() == 0.0) null else iosixData.g())
                        currentData.setLongitude(if (iosixData.h() == 0.0) null else iosixData.h())
                        currentData.setGpsTimestamp(DateTime(iosixData.i()))
                        currentData.setTimestamp(rightNow)
                        // The processed result replaces currentData, so the next record builds on
                        // it.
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
