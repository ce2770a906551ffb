/*
 * Feeds telemetry events from the tracker service into the shared vbus pipeline. start seeds
 * currentData with the VIN and firmware details the service already holds, then registers
 * eventRequestHandler for EVENT requests. Each request is parsed, copied into currentData through
 * updateFromTelemetry, and acknowledged whether or not parsing succeeded. An engine-on event also
 * sends a device info request, and statusHandler uses the reply to refresh the VIN. All calls go
 * through the TrackerService singleton, and stop disconnects it.
 */
package com.solnonia.vtlib.vbus.ble

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.pt.sdk.BaseRequest
import com.pt.sdk.BaseStatus
import com.pt.sdk.EventParam
import com.pt.sdk.StatusHandler
import com.pt.sdk.TelemetryEvent
import com.pt.sdk.TrackerService
import com.pt.sdk.request.GetDeviceInfo
import com.pt.sdk.request.TelemetryEventHandler
import com.pt.sdk.status.AckEvent
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener
import io.reactivex.Observer
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class PtTelemetryManager(
    appContext: Context,
    devicePreferences: VtDevicePreferences,
    userSession: IUserSession,
    workerHandler: Handler,
    selectedVehicle: VbusVehicle,
    managerName: String,
    vbusCachedDataObserver: Observer<VbusData>,
    vbusDataObserver: Observer<VbusData>,
    errorHandler: ConnectionMessageListener,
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
    private val logTag = PtTelemetryManager::class.java.simpleName

    override fun start() {
        // Reset before the handler is registered, so the first event updates a record that already
        // carries the VIN and version.
        currentData = createEmptyData()
        TrackerService.getInstance().setReqHandler(BaseRequest.Type.EVENT, eventRequestHandler)
    }

    override fun stop() {
        try {
            // disconnect throws IllegalStateException when the service was never initialized; this
            // is caught and only logged.
            TrackerService.getInstance().disconnect()
        } catch (e: IllegalStateException) {
            Log.e(logTag, "Failed to disconnect from service, service not initialized.")
        }
    }

    /**
     * Builds on the base empty record. The VIN is filled only when it is non-empty, and the
     * version only when mvi is present. If there is no device info, the base record is returned
     * unchanged.
     */
    override fun createEmptyData(): VbusData {
        val vbusData = super.createEmptyData()
        val deviceInfo = TrackerService.getInstance().getDeviceInfo()
        if (deviceInfo != null) {
            if (!TextUtils.isEmpty(deviceInfo.VIN)) {
                vbusData.vin = deviceInfo.VIN
            }
            if (deviceInfo.mvi != null) {
                vbusData.deviceVersion = deviceInfo.mvi.toString()
            }
        }
        return vbusData
    }

    /**
     * Registered in start for BaseRequest.Type.EVENT, and called with the context and the incoming
     * request.
     */
    private val eventRequestHandler: (Context, BaseRequest) -> Unit = { _, request ->
        try {
            val telemetryEvent = TelemetryEventHandler(request).mTm
            updateFromTelemetry(telemetryEvent)
        } catch (e: Exception) {
            // The request's key-value content goes into the message so the bad event can be
            // inspected.
            val errorMessage = "Bad Vbus Data Event ${request.kv.toString()}"
            Log.e(logTag, errorMessage, e)
            if (devicePreferences.isDebugMode) ErrorLogger.logMessage(logTag,errorMessage, e)
        } finally {
            // Because this is in finally, every event gets an ack with status 0 that echoes its
            // SEQ and DATE values, including events that failed to parse.
            val ack = AckEvent(0, request.getValue(BaseRequest.Key.SEQ), request.getValue(BaseRequest.Key.DATE))
            TrackerService.getInstance().sendStatus(ack)
        }
    }

    /**
     * Handles the reply to the GetDeviceInfo request sent on engine-on.
     */
    private var statusHandler = object : StatusHandler() {
        override fun onRecv(context: Context, status: BaseStatus) {
            val vin = status.getValue(BaseStatus.Key.VIN)
            // An empty or null VIN leaves the previous value in place.
            if (!TextUtils.isEmpty(vin)) {
                currentData.vin = vin
            }
        }

        // Called when no reply arrives within the timeout given to sendRequest.
        override fun onError(context: Context) {
            Log.e(logTag, "Timeout: Failed to update VIN after Engine ON!")
            if (devicePreferences.isDebugMode)
                ErrorLogger.logMessage(logTag, "Timeout: Failed to update VIN after Engine ON!")
        }
    }

    private fun updateFromTelemetry(telemetry: TelemetryEvent) {
        // Power-on and BLE-on events refresh the firmware version from the service's cached device
        // info.
        if (telemetry.mEvent == EventParam.EV_POWER_ON || telemetry.mEvent == EventParam.EV_BLE_ON) {
            val deviceInfo = TrackerService.getInstance().getDeviceInfo()
            if (deviceInfo != null) {
                if (deviceInfo.mvi != null) {
                    currentData.deviceVersion = deviceInfo.mvi.toString()
                }
            }
        }
        if (telemetry.mEvent == EventParam.EV_ENGINE_ON) {
            // Asynchronous: the VIN arrives later through statusHandler, with 2000 passed to
            // sendRequest as the timeout.
            TrackerService.getInstance().sendRequest(GetDeviceInfo(), statusHandler, 2000)
        }

        // Each reading is stamped with its own DateTime.now() call.
        currentData.engineHours = telemetry.mEngineHours.toDouble()
        currentData.engineHoursTimestamp = DateTime.now()

        currentData.odometer = telemetry.mOdometer.toDouble()
        currentData.odometerTimestamp = DateTime.now()

        currentData.rpm = telemetry.mRpm.toDouble()
        currentData.rpmTimestamp = DateTime.now()

        currentData.speed = telemetry.mVelocity.toDouble()
        currentData.speedTimestamp = DateTime.now()

        val geoLocation = telemetry.mGeoloc
        // A coordinate is stored only when it is nonzero and the fix is locked; otherwise the
        // previous value is kept. For example, a locked fix with latitude 0.0 and longitude 8.2
        // updates only the longitude and gpsTimestamp.
        if (geoLocation.latitude.toDouble() != 0.0 && geoLocation.isLocked) {
            currentData.latitude = geoLocation.latitude.toDouble()
            currentData.gpsTimestamp = DateTime.now()
        }
        if (geoLocation.longitude.toDouble() != 0.0 && geoLocation.isLocked) {
            currentData.longitude = geoLocation.longitude.toDouble()
            currentData.gpsTimestamp = DateTime.now()
        }
        // Heading is stored unconditionally, even without a locked fix.
        currentData.heading = geoLocation.heading

        // The record timestamp comes from the device's date and time, not the local clock. For
        // example, time "093045" gives 09:30:45 UTC. A string that is too short throws, and the
        // handler's catch logs the error, though the event is still acknowledged.
        val dateTimeParam = telemetry.mDateTime
        val date = dateTimeParam.date
        val time = dateTimeParam.time

        // date is yyyyMMdd and time is HHmmss, both in UTC
        currentData.timestamp =
            DateTime(
                date.substring(0, 4).toInt(),
                date.substring(4, 6).toInt(),
                date.substring(6).toInt(),
                time.substring(0, 2).toInt(),
                time.substring(2, 4).toInt(),
                time.substring(4).toInt(),
                DateTimeZone.UTC
            )

        // The second argument is true when the event is not live, and the returned record replaces
        // currentData.
        currentData = processVbusData(currentData, !telemetry.mIsLive)
    }
}
