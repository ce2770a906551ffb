/*
 * Connects to the peripheral and turns its text output into vehicle data, using the Connection and
 * ConnectionListener callbacks. start() opens the link, onConnected sends the first setup command,
 * and each onWriteResult sends the next until the queue is empty. Incoming chunks are buffered
 * until a CRLF-terminated status line is complete. The line is split on commas, copied into the
 * shared currentData and handed to processVbusData. Buffering and parsing both run inside
 * workerHandler posts, so buffer is only touched there.
 */
package com.solnonia.vtlib.vbus.ble

import android.content.Context
import android.os.Handler
import android.util.Log
import com.garmelix.terminalio.Connection
import com.garmelix.terminalio.ConnectionListener
import com.garmelix.terminalio.RemoteDevice
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.EldDeviceType
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener
import io.reactivex.Observer
import org.joda.time.DateTime
import java.io.IOException
import java.util.LinkedList

class AtrackConnection(
    appContext: Context,
    devicePreferences: VtDevicePreferences,
    userSession: IUserSession,
    workerHandler: Handler,
    selectedVehicle: VbusVehicle,
    managerName: String,
    private val peripheral: RemoteDevice,
    vbusCachedDataObserver: Observer<VbusData>,
    vbusDataObserver: Observer<VbusData>,
    errorHandler: ConnectionMessageListener,
    vbusDevice: EldDeviceType
) : VbusDataProcessor(
    appContext, devicePreferences, userSession,
    workerHandler, selectedVehicle, managerName,
    vbusCachedDataObserver, vbusDataObserver, errorHandler), ConnectionListener {

    private val TAG: String = javaClass.simpleName
    private var buffer = StringBuilder()
    private val okToken = "\$OK"
    /**
     * Commands are taken from the head, one per completed write, and the queue is never refilled,
     * so setup runs once per instance. The two device groups differ only in the OBDS value, and
     * other device types get an empty queue. Only the sixth of the fourth to sixth entries ends in
     * CRLF, so those three must stay adjacent and in this order.
     */
    private val commandQueue: LinkedList<ByteArray> = when (vbusDevice) {
        EldDeviceType.ATRACK_AK11,
        EldDeviceType.ATRACK_AX11,
        EldDeviceType.AXIS_AX_ONE ->
            LinkedList(listOf(
                "AT\$REST=10,7\r\n".toByteArray(),
                "AT\$PMGR=0\r\n".toByteArray(),
                "AT\$OBDS=19\r\n".toByteArray(),
                "AT\$BTEN=2,,,,,\"%RP%S".toByteArray(),
                "M%VN%SA%EH\",\"%JH2%JH".toByteArray(),
                "1%JL3%JL2%JS1%JO5\"\r\n".toByteArray(),
                "AT\$TRAC=,,,,,,18\r\n".toByteArray()))

        EldDeviceType.ATRACK_AK11_OBDII,
        EldDeviceType.ATRACK_AX11_OBDII,
        EldDeviceType.AXIS_AX_ONE_OBDII ->
            LinkedList(listOf(
                "AT\$REST=10,7\r\n".toByteArray(),
                "AT\$PMGR=0\r\n".toByteArray(),
                "AT\$OBDS=0\r\n".toByteArray(),
                "AT\$BTEN=2,,,,,\"%RP%S".toByteArray(),
                "M%VN%SA%EH\",\"%JH2%JH".toByteArray(),
                "1%JL3%JL2%JS1%JO5\"\r\n".toByteArray(),
                "AT\$TRAC=,,,,,,18\r\n".toByteArray()))

        else -> LinkedList()
    }

    override fun start() {
        try {
            // Connects only when peripheral.state is 0. Any other state is only logged, and no
            // retry is made here.
            if (peripheral.state == 0) {
                peripheral.connect(this)
            } else {
                Log.d(TAG, "Failed to connect to ATrack. Connection status: ${peripheral.state}")
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, "Failed to connect to ATrack. Connection status: ${peripheral.state}")
                }
            }
        } catch (ne: NullPointerException) {
            Log.d(TAG, "Failed to connect to ATrack peripheral", ne)
            // A NullPointerException from the peripheral asks errorHandler to reset the link,
            // passing false.
            errorHandler.resetConnection("Failed to connect to ATrack peripheral", false)
        }
    }

    override fun onError(connection: Connection?, message: String?) {
        Log.e(TAG, "Failed to connect to ATrack. $message")
        if (devicePreferences.isDebugMode) {
            ErrorLogger.logMessage(TAG, "Failed to connect to ATrack. $message")
        }
    }

    override fun onConnected(connection: Connection?) {
        Log.d(TAG, "Connected to ATrack ${peripheral.address}")
        // Sends the first queued command. onWriteResult sends each later one, so the queue goes
        // out strictly in order.
        connection?.write(commandQueue.poll())
    }

    override fun onData(connection: Connection?, data: ByteArray?) {
        data?. let {
            // Any chunk that contains the OK token is dropped whole, before buffering, so nothing
            // else in that chunk reaches the buffer.
            if ((String(it).contains(okToken))) return

            workerHandler.post {
                buffer.append(String(it))

                // Once a newline is buffered, the text before the first CRLF is parsed and the
                // segment after it becomes the new buffer. For "A,B\r\nC", "A,B" is parsed and "C"
                // is kept. A bare LF with no CR gives one segment, which is parsed whole, and the
                // buffer is emptied.
                if (buffer.contains("\n")) {
                    var strings = buffer.toString().split("\r\n")
                    buffer = StringBuilder(strings.getOrElse(1) { "" })
                    // Surrounding whitespace and every U+001A character are removed before
                    // parsing.
                    val statusString = strings[0].trim().replace("\u001A", "")
                    parseStatusLine(statusString)
                }
            }
        }
    }

    override fun onReadResult(connection: Connection?, data: Int, status: Int) {}

    override fun onWriteResult(connection: Connection?, data: Int, status: Int) {
        // Each completed write pulls the next command. The chain stops once poll() returns null.
        commandQueue.poll()?. let {
            connection?. write(it)
        }
    }

    override fun onMessage(connection: Connection?, message: String?) {
        // Every message from the connection is treated as a disconnect and triggers a reset,
        // passing true.
        errorHandler.resetConnection("TIOConnection disconnected", true)
    }

    private fun parseStatusLine(statusLine: String) {
        val parts = statusLine.split(',')
        // Field 31 holds the VIN, so shorter lines are ignored without touching currentData.
        if (parts.size < 32) return

        try {
            // Worked values: "-75500000" in field 8 gives -75.5, "455" in field 26 gives 45.5, and
            // "20" in field 27 gives 2.5 hours.
            currentData.timestamp = DateTime(parts[5].toLong() * 1000) // UNIX Timestamp
            currentData.longitude = parts[8].toDouble() / 1e6 // Longitude, microdegrees
            currentData.latitude = parts[9].toDouble() / 1e6 // Latitude, microdegrees
            currentData.locationTime = DateTime.now()

            currentData.speed = parts[15].toDouble()
            currentData.speedTime = DateTime.now()

            currentData.fuelLevel = parts[26].toDouble() / 10.0 // Fuel level, 1/10 Percent
            currentData.fuelTime = DateTime.now()

            currentData.engineHours = parts[27].toDouble() / 8.0 // Engine hours, 8ths of an hour
            currentData.engineHoursTime = DateTime.now()

            currentData.voltage = parts[29].toDouble()
            currentData.voltageTime = DateTime.now()
        } catch (nfe: NumberFormatException) {
            Log.d(TAG, "Invalid ATrack status line", nfe)
            // Returning here keeps any fields assigned before the failing one, but skips vin and
            // processVbusData for this line.
            return
        }

        currentData.vin = parts[31]

        // The returned object replaces currentData, so later lines write into it.
        currentData = processVbusData(currentData)
    }

    override fun stop() {

        try {
            peripheral.connection?.close()
        }
        catch (ie: IOException) {
            Log.d(TAG, "Failed to stop connection", ie)
        }
        // Runs even when closing fails, because the IOException is caught above.
        super.stop()
    }
}
