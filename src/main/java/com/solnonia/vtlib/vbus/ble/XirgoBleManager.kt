/*
 * Polls a Bluetooth LE vehicle device over GATT and turns its characteristic values into vehicle
 * data. After a connection, the callback schedules service discovery and keeps the second
 * service's characteristics that map to a XirgoParam. It then starts a two-second timer, and each
 * tick that finds no pass running reads those characteristics one at a time, each read started
 * from the previous read's callback. A complete batch of successful reads is handed to the worker
 * handler, where parseResponses writes the values into currentData. Disconnection disposes the
 * timer and asks the error listener to reset the connection, and release cancels pending handler
 * work and the timer.
 */
package com.solnonia.vtlib.vbus.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.util.Log
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener
import com.solnonia.vtlib.vbus.utils.XirgoBtCharacteristic
import com.solnonia.vtlib.vbus.utils.XirgoParam
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.Observer
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.concurrent.TimeUnit

@SuppressLint("MissingPermission")
class XirgoBleManager(
    appContext: Context, devicePreferences: VtDevicePreferences, userSession: IUserSession,
    workerHandler: Handler,
    selectedVehicle: VbusVehicle, managerName: String, btDevice: BluetoothDevice,
    vbusCachedDataObserver: Observer<VbusData>,
    vbusDataObserver: Observer<VbusData>,
    errorHandler: ConnectionMessageListener
) : VbusConnectionBase(
    appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName,
    btDevice, vbusCachedDataObserver, vbusDataObserver, errorHandler
) {

    private val logTag = XirgoBleManager::class.java.simpleName
    /**
     * Seconds between polling ticks, and also the wait before the first tick.
     */
    private val delaySeconds = 2L
    private val _gattCallback: BluetoothGattCallback
    /**
     * If services are still undiscovered this long after connecting, discovery is requested once
     * more.
     */
    private val scanPeriod = Duration.standardMinutes(3)
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * manager; it carries the discovery runnables that release clears.
     */
    private val handler = Handler()
    /**
     * Set just before each read request so onCharacteristicRead can measure how long the answer
     * took.
     */
    private var lastRequestTime = DateTime.now()
    /**
     * Set once a usable service is found; the delayed retry checks it before discovering again.
     */
    private var servicesDiscovered = false

    /**
     * Successful reads of the current batch, flushed only when their number equals
     * characteristicCount.
     */
    private val responses: ArrayList<XirgoBtCharacteristic> = ArrayList()

    override fun getGattCallback(): BluetoothGattCallback = _gattCallback

    init {
        _gattCallback = GattCallback(workerHandler, managerName, errorHandler)
    }

    inner class GattCallback(
        private val workerHandler: Handler, private val managerName: String,
        private val errorHandler: ConnectionMessageListener
    ) : BluetoothGattCallback() {

        /**
         * Position of the next characteristic to request; readNextCharacteristic increments it
         * after each request, so it equals characteristicCount once the last one has been
         * requested.
         */
        private var characteristicIndex = 0
        private var characteristicCount = 0;
        private var characteristics: List<BluetoothGattCharacteristic> = ArrayList()
        /**
         * Volatile because the timer tick reads and sets it on the RxJava computation thread while
         * GATT callbacks clear it; while true, ticks start no new pass.
         */
        @Volatile private var passInProgress = false

        fun setCharacteristicIndex(index: Int) {
            characteristicIndex = index
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val services = gatt.services
            // Only the service at index 1 is used; with fewer than two services this is null and
            // the error branch runs.
            val service = services.getOrNull(1)
            if (service != null) {
                servicesDiscovered = true
                // The filtered size becomes characteristicCount, which is both the pass length and
                // the batch size that responses must reach.
                characteristics = service.characteristics.filter {
                    XirgoParam.getXirgoParamByUUID(it.uuid.toString()) != null
                }
                characteristicCount = characteristics.size
                if (characteristicCount == 0) Log.e(logTag, "FAILED TO DISCOVER CHARACTERISTICS")
                else {
                    // The interval first emits after delaySeconds and then every delaySeconds;
                    // ticks arriving during a pass are ignored, and the handle is kept in the
                    // outer subscription so disconnect and release can dispose it.
                    subscription = Observable.interval(delaySeconds, TimeUnit.SECONDS)
                        .subscribe {
                            if (!passInProgress) {
                                passInProgress = true
                                setCharacteristicIndex(0)
                                readNextCharacteristic(gatt)
                            }
                        }
                }
            } else {
                Log.e(logTag, "FAILED TO DISCOVER SERVICES")
            }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            Log.i("onConnectionStateChange", "Status: $status")
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    if (gatt != null) {
                        Log.i("gattCallback", "Bluetooth LE Connected")
                        // Attempts to discover services after successful connection.
                        handler.postDelayed({
                            gatt.discoverServices()
                        }, 2000)

                        // Second check after scanPeriod: if services were found it clears handler
                        // messages with what 0, otherwise it asks for discovery again.
                        handler.postDelayed(
                            Runnable @SuppressLint("MissingPermission") {
                                if (servicesDiscovered)
                                    handler.removeMessages(0)
                                else gatt.discoverServices()
                            }, scanPeriod.millis
                        )
                    }
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    if (devicePreferences.isDebugMode) ErrorLogger.logMessage(logTag, "gattCallback Bluetooth LE Disconnected")
                    // Stops the polling ticks so no further pass starts after the link drops.
                    if (this@XirgoBleManager.subscription != null) this@XirgoBleManager.subscription?.dispose()
                    // The reset is posted to the worker handler instead of running inside this
                    // callback.
                    workerHandler.post {
                        val msg = String.format("Request time out. %s connection will be reset.", managerName)
                        errorHandler.resetConnection(msg, true)
                    }
                }
                else -> {
                    Log.e(logTag, "gattCallback Bluetooth LE unknown connection status")
                    if (devicePreferences.isDebugMode) ErrorLogger.logMessage(logTag, "gattCallback Bluetooth LE unknown connection status")
                }
            }
        }


        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                val xirgoBtCharacteristic = XirgoBtCharacteristic(characteristic)
                responses.add(xirgoBtCharacteristic)
                // With five characteristics, the fifth successful read triggers the flush; copying
                // first lets responses be cleared and refilled while parsing runs later on the
                // worker. Reads with a non-success status add nothing here.
                if (responses.size == characteristicCount) {
                    val responsesCopy = responses.toList()
                    responses.clear()
                    workerHandler.post {
                        parseResponses(responsesCopy)
                    }
                }

                // For a read requested at 10,000 ms and answered at 10,700 ms this gives 700,
                // above the 500 ms limit, so it is logged to both Log and ErrorLogger.
                val delay = DateTime.now().millis - lastRequestTime.millis
                if (delay > 500) {
                    Log.e(
                        logTag,
                        "Requesting data for " + xirgoBtCharacteristic.param + " took $delay milliseconds"
                    )
                    ErrorLogger.logMessage(
                        logTag,
                        "Requesting data for " + xirgoBtCharacteristic.param + " took $delay milliseconds"
                    )
                }
            }
            // Runs whatever the status, chaining the next read so only one request is outstanding;
            // when the index reaches the count the pass ends and the next tick may start another
            // from index 0.
            if (characteristicIndex != characteristicCount) readNextCharacteristic(gatt)
            else passInProgress = false
        }

        fun readNextCharacteristic(gatt: BluetoothGatt?) {
            lastRequestTime = DateTime.now()
            // If gatt is null or the read cannot be started, the pass is marked finished so the
            // next tick restarts at index 0; the index is still incremented.
            if (gatt?.readCharacteristic(characteristics.get(characteristicIndex)) != true) passInProgress = false
            characteristicIndex++
        }
    }

    /**
     * Each value is text with one entry per line, and the code keeps what follows the first colon,
     * or the whole line when there is no colon. Odometer and engine-hours candidates are collected
     * in locals and combined after the loop.
     */
    private fun parseResponses(responses: List<XirgoBtCharacteristic>) {
        var odometer: Double? = null
        var odometer2: Double? = null
        var engineHours: Double? = null
        var engineHours2: Double? = null
        Log.e("XIRGO", responses.size.toString())
        for (characteristic in responses) {
            // A missing param or value returns from the whole method, skipping later entries and
            // the odometer and engine-hours writes for this batch.
            val xirgoparam = characteristic.param ?: return
            if (characteristic.parsedValue == null) return
            try {
                // Trailing empty lines are dropped, so "a:1\n\n" yields one element.
                val values = characteristic.parsedValue?.split("\n".toRegex())!!.dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // Updated for every entry that reaches parsing, even one that later throws.
                currentData.lastDataTime = DateTime.now()
                when (xirgoparam) {
                    XirgoParam.VIN -> {
                        // For a line such as "x: abc " this keeps "abc", trimming spaces and
                        // control characters at both ends.
                        val vin = values[0].substring(values[0].indexOf(":") + 1).trim { it <= ' ' }
                        currentData.vin = vin
                    }
                    XirgoParam.VEHICLE_MOVING_INDICATOR -> {
                        // The indicator only fills speed when none is set: "0" gives 0.0 and any
                        // other value gives 15.0.
                        if (currentData.speed == null) {
                            val isMoving = values[0].substring(values[0].indexOf(":") + 1) == "0"
                            currentData.speed = if (isMoving) 0.0 else 15.0
                            currentData.speedTimestamp = DateTime.now()
                        }
                    }
                    XirgoParam.VEHICLE_SPEED -> {
                        val speed = values[0].substring(values[0].indexOf(":") + 1).toDouble()
                        currentData.speed = speed
                        currentData.speedTimestamp = DateTime.now()
                    }
                    XirgoParam.TRUE_ODOMETER -> odometer = values[0].substring(values[0].indexOf(":") + 1).toDouble()
                    XirgoParam.DERIVED_ODOMETER -> odometer2 = values[0].substring(values[0].indexOf(":") + 1).toDouble()
                    XirgoParam.ENGINE_STATUS -> {
                        // Same fallback for rpm: "0" gives 0.0 and any other value gives 400.0,
                        // only while rpm is null.
                        if (currentData.rpm == null) {
                            val engineOn = values[0].substring(values[0].indexOf(":") + 1) == "0"
                            currentData.rpm = if (engineOn) 0.0 else 400.0
                            currentData.rpmTimestamp = DateTime.now()
                        }
                    }
                    XirgoParam.RPM -> {
                        currentData.rpm = values[0].substring(values[0].indexOf(":") + 1).toDouble()
                        currentData.rpmTimestamp = DateTime.now()
                    }
                    // Converts seconds to hours, so 7200 becomes 2.0.
                    XirgoParam.ENGINE_HOURS_SECONDS -> engineHours2 = values[0].substring(values[0].indexOf(":") + 1).toDouble() / 3600.0
                    XirgoParam.ENGINE_HOURS -> engineHours = values[0].substring(values[0].indexOf(":") + 1).toDouble()

                    XirgoParam.GPS_INFO -> {
                        // GPS reads the second and third lines; a zero coordinate leaves the
                        // previous value in place while the timestamp is still refreshed.
                        val lat = values[1].substring(values[1].indexOf(":") + 1)
                        val `long` = values[2].substring(values[2].indexOf(":") + 1)
                        if (lat.toDouble() != 0.toDouble()) {
                            currentData.latitude = lat.toDouble()
                        }
                        if (`long`.toDouble() != 0.0) {
                            currentData.longitude = `long`.toDouble()
                        }
                        currentData.gpsTimestamp = DateTime.now()
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                // A bad number or a missing line only logs here, and the loop continues with the
                // next characteristic.
                Log.e("Error With Xirgo Data: ", characteristic.toString())
            }
        }
        // TRUE_ODOMETER wins unless it is missing or 0.0; for 0.0 and 1234.5 the result is 1234.5.
        // Both timestamps are set even when both candidates are null.
        currentData.odometer = if (odometer != null && odometer != 0.0) odometer else odometer2
        currentData.odometerTimestamp = DateTime.now()
        // The preference is reversed here: hours derived from seconds win unless they are missing
        // or zero.
        currentData.engineHours = if (engineHours2 != null && engineHours2 != 0.0) engineHours2 else engineHours
        currentData.engineHoursTimestamp = DateTime.now()
        // The value returned by processVbusData replaces currentData.
        currentData = processVbusData(currentData)
    }

    /**
     * Polling timer handle shared by the GATT callback and release.
     */
    var subscription: Disposable? = null
    override fun release() {
        // A null token removes every pending runnable and message on this handler, including the
        // delayed discovery retry.
        handler.removeCallbacksAndMessages(null)
        if (this@XirgoBleManager.subscription != null) this@XirgoBleManager.subscription?.dispose()
        super.release()
    }
}
