/*
 * Turns CMF broadcast intents into vehicle data. start() registers one receiver for three actions,
 * and each intent is handled on workerHandler, where the DATA_NAME parcelable decides the path. An
 * LMU event fills currentData from its position and accumulator values and passes it to
 * processVbusData. An app message may carry a VIN. An LMD intent for a CalAmpVSeries device has
 * its ESN checked against the vehicle's. stop() drops pending work and unregisters the receiver.
 */
package com.solnonia.vtlib.vbus.ble

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import com.calamp.mdt.cmfapi.CmfAppMsg
import com.calamp.mdt.cmfapi.CmfLmuEvent
import com.crashlytics.android.Crashlytics
import com.solnonia.vtlib.R
import com.solnonia.vtlib.exceptions.VtInvalidVbusDataException
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.services.service_vbus.VbusService
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener
import io.reactivex.disposables.Disposable
import io.reactivex.Observer
import org.joda.time.DateTime
import kotlin.math.abs

class CalAmpReceiver(
    appContext: Context,
    devicePreferences: VtDevicePreferences,
    userSession: IUserSession,
    workerHandler: Handler,
    vbusVehicle: VbusVehicle,
    managerName: String,
    vbusCachedDataObserver: Observer<VbusData>,
    vbusDataObserver: Observer<VbusData>,
    errorHandler: ConnectionMessageListener
) : VbusDataProcessor(
    appContext, devicePreferences, userSession,
    workerHandler, vbusVehicle, managerName,
    vbusCachedDataObserver, vbusDataObserver, errorHandler) {

    private val TAG: String = javaClass.simpleName
    /**
     * If still live, this is disposed whenever an LMU event arrives and in stop().
     */
    private var pendingSubscription: Disposable? = null
    /**
     * The first two accumulators are skipped, and loop index i reads accums[accumOffset + i].
     */
    private val accumOffset = 2

    private val receiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, rxIntent: Intent) {

            workerHandler.post {

                // The order of checks matters: the ESN branch runs only when the parcelable is
                // neither an LMU event nor an app message, which includes when it is null.
                val dispatch = { parcelable: Parcelable? ->

                    if (parcelable is CmfLmuEvent) {
                        pendingSubscription?.let { if (!it.isDisposed) it.dispose() }
                        // updateFromLmuEvent changes currentData in place, so its return value is
                        // not needed here.
                        updateFromLmuEvent(parcelable)
                        currentData = processVbusData(currentData)
                    } else if (parcelable is CmfAppMsg) {
                        val data = parcelable.data
                        if (data != null) {
                            val message = String(data)
                            currentData = parseVin(currentData, message)
                        }
                    }
                    else if (rxIntent.action == "com.calamp.mdt.cmf.action.RECEIVED_LMD_OTHER_MSG" &&
                        vbusVehicle.vbusDeviceInfo == VbusDeviceType.CalAmpVSeries) {
                        val builder = StringBuilder()
                        val rx = rxIntent.getByteArrayExtra("com.calamp.mdt.cmf.extra.RECEIVED_LMD_OTHER_MSG")
                        // At least seven bytes are needed, because bytes 2 to 6 are read.
                        if (rx != null && rx.size >= 7) {
                            // The five bytes become ten hex digits, which are then parsed as a
                            // decimal Long. Bytes 12 34 56 78 90 give "1234567890", which parses
                            // to 1234567890. Any digit from A to F makes esn null.
                            rx.copyOfRange(2, 7).forEach { byte -> builder.append(String.format("%02X", byte)) }
                            val esnString = builder.toString()
                            val esn = esnString.toLongOrNull()

                            // A missing or different ESN reports the not-activated message. A
                            // match reports nothing.
                            if (vbusVehicle.eldEsn == null || vbusVehicle.eldEsn != esn) {
                                VbusService.notifier.reportError(appContext, appContext.getString(
                                    R.string.vbus_device_not_activated_message), true,false)
                            }
                        }

                    }
                }
                dispatch(rxIntent.getParcelableExtra<Parcelable>("com.calamp.mdt.cmf.extra.DATA_NAME"))

            }
        }
    }

    override fun start() {
        val filter =  IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_EVENT")
        filter.addAction("com.calamp.mdt.cmf.action.ACTION_RECEIVED_APP_MSG")
        filter.addAction("com.calamp.mdt.cmf.action.RECEIVED_LMD_OTHER_MSG")
        // Pairs with stop(), which unregisters this same receiver object.
        context.registerReceiver(receiver, filter)
    }

    override fun stop() {
        // Passing null removes every pending callback and message on workerHandler, so intents
        // already posted above are dropped.
        workerHandler.removeCallbacksAndMessages(null)
        pendingSubscription?.run {
            if (!this.isDisposed) this.dispose()
        }
        try {
            context.unregisterReceiver(receiver)
        }
        catch (e: IllegalArgumentException) {
            Crashlytics.logException(e)
        }
    }

    private fun updateFromLmuEvent(event: CmfLmuEvent): VbusData {
        // updateTime is in seconds, so 1000 becomes 1,000,000 ms. The timestamp is set even when
        // the coordinates below fail.
        val time = DateTime(event.updateTime.toLong() * 1000)
        currentData.timestamp = time

        try {
            currentData.longitude = toCoordinate(event.longitude)
            currentData.latitude = toCoordinate(event.latitude)
            currentData.locationTime = time
        }
        catch (e: VtInvalidVbusDataException)  {
            Log.e(TAG, "Invalid vbus coordinates")
            if (devicePreferences.isDebugMode) {
                ErrorLogger.logMessage(TAG, "Invalid vbus coordinates")
            }
        }
        val accums = event.accums
        // Six accumulators are needed, four past the offset. With fewer, only time and position
        // are updated.
        if (event.accumCount < accumOffset + 4) return currentData
        // The real array length bounds the loop. A null accums gives 0, which makes the loop
        // empty.
        val accumCount = minOf(event.accumCount, accums?.size ?: 0)

        // Indices 5 and 10 have no branch and are skipped. Speed example: 2778 gives 2778 * 3600 /
        // 100000 = 100.008. RPM example: 150000 gives 1500.
        for (i in 0 until accumCount - accumOffset) {
            when(i) {
                0 -> currentData.speed = (accums[accumOffset + i].toDouble() * 3600) / 100000.0
                1 -> currentData.engineHours = accums[accumOffset + i].toDouble() / 10.0
                2 -> currentData.voltage = accums[accumOffset + i].toDouble() / 1000.0 // Voltage: in millivolts
                3 -> currentData.fuelLevel = accums[accumOffset + i].toDouble() / 20.0
                4 -> currentData.setRpm((accums[accumOffset + i].toDouble() / 100.0).toInt()) // RPM: in hundredths
                6 -> {
                    // Ignition is true only when the raw value is 126. statusFlags keeps the
                    // shifted value, so 127 stores 2 and sets ignition to false.
                    val state = accums[accumOffset + i] - 125 // Ignition
                    currentData.statusFlags = state
                    if (state == 1)
                        currentData.ignition = true
                    else
                        currentData.ignition = false
                }
                7 -> currentData.throttle = accums[accumOffset + i].toDouble() / 16.0 // Throttle
                8 -> currentData.brakeLevel = accums[accumOffset + i].toDouble() / 1000.0 // brake level
                9 -> currentData.odometer = accums[accumOffset + i].toDouble() / 1000.0
                11 -> currentData.adcOne = accums[accumOffset + i].toDouble() / 1000.0 // ADC1: in millivolts
                12 -> currentData.adcTwo = accums[accumOffset + i].toDouble() / 1000.0 // ADC2: in millivolts
            }
        }

        return currentData
    }

    /**
     * 0.0 gives null. Values within ±180 are kept as they are, and larger ones are divided by
     * 10,000,000, so 375000000 becomes 37.5.
     */
    private fun toCoordinate(value: Double): Double? {
        if (value == 0.0) return null

        return if(abs(value) <= 180) value else value / 10_000_000
    }

    private fun parseVin(vbusData: VbusData, message: String): VbusData {
        // Search for "VIN:"
        if (message.contains("VIN:")) {
            // The VIN runs from just after the first "VIN:" to the next NUL character, or to the
            // end of the message if there is none. "xVIN:ABC" followed by NUL and "yy" gives
            // "ABC".
            val vinStart = message.indexOf("VIN:") + "VIN:".length
            val vinEnd = message.indexOf("\u0000", vinStart).let { if (it < 0) message.length else it }
            vbusData.vin = message.substring(vinStart, vinEnd)
        }
        // A message without the marker leaves vbusData unchanged.
        return vbusData
    }
}
