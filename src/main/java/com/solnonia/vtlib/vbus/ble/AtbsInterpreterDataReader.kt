/*
 * Drives an AT-command exchange over a stream connection to fill VbusData with speed, rpm, engine
 * hours, odometer and VIN. onReaderStarted sends ATT, and each readData call then reads lines and
 * moves on by lastCommand. An OK to ATT leads to ATI while no VIN is held, or to ATS otherwise. A
 * VIN reply to ATI leads to ATS, and an ATS data frame that passes the length and checksum checks
 * fills vbusData and ends the call. Any other reply pauses and resends lastCommand, and
 * retryCount, shared by reading, sending and parsing, resets the connection through errorHandler
 * once it passes maxRetries.
 */
package com.solnonia.vtlib.vbus.ble

import android.content.Context
import android.os.Handler
import android.util.Log
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import com.solnonia.vtlib.vbus.polling.streams.StreamConnection
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener
import io.reactivex.Observer
import org.joda.time.DateTime
import java.io.IOException

/***
 * This class handles the at3646 ATBS reading functions.
 */
class AtbsInterpreterDataReader(
    appContext: Context,
    devicePreferences: VtDevicePreferences,
    userSession: IUserSession,
    workerHandler: Handler,
    selectedVehicle: VbusVehicle,
    managerName: String,
    streamAdapter: StreamConnection,
    vbusCachedDataObserver: Observer<VbusData>,
    vbusDataObserver: Observer<VbusData>,
    errorHandler: ConnectionMessageListener
) : StreamReader(
    appContext,
    devicePreferences,
    userSession,
    workerHandler,
    selectedVehicle,
    managerName,
    streamAdapter,
    vbusCachedDataObserver,
    vbusDataObserver,
    errorHandler
) {

    private val logTag: String = AtbsInterpreterDataReader::class.java.simpleName

    // Commands
    private val cmdAts = "ATS"
    private val cmdAtt = "ATT"
    private val cmdAti = "ATI"
    private val cmdAtsd = "ATSD"
    private val cmdAtrb = "ATRB"
    private val cmdAtrj = "ATRJ"
    private val cmdAtrh = "ATRH"

    // Responses
    private val vinSeparator = '*'
    private val dataMarker = '@'
    private val dataPrefixA = 'Y'
    private val dataPrefixB = 'X'
    private val okResponse = "OK"
    private val prompt = '>'

    // Other
    private val carriageReturn = '\r'
    private val lineFeed = '\n'
    private val lineEnd = "\r\n"
    private val emptyVin = "00000000"
    private val odometerListMarker = "@O"

    // Variables
    private var vin: String = ""
    private var vinParsed = false
    /**
     * Drives the state machine in readData; it is set only after a write succeeds, so a failed
     * send leaves the previous command in place.
     */
    private var lastCommand: String? = null
    /**
     * Shared by readData, sendCommand and parseSimpleData, and reset only at the start of
     * readData, so write failures and bad frames in one call add up toward maxRetries.
     */
    private var retryCount = 0
    private val maxRetries = 10

    /**
     * Starts reading data from at3646 atbs source.
     */
    override fun onReaderStarted() {
        // send initial command
        this.sendCommand(cmdAtt)
    }

    /**
     * Blocks until one valid data frame is parsed into vbusData, the thread is interrupted, or
     * more than maxRetries retries are spent. It assumes onReaderStarted has already sent ATT.
     */
    override fun readData(vbusData: VbusData) {
        this.retryCount = 0
        loop@ while (!Thread.currentThread().isInterrupted) {
            val responseData = readResponse()
            val responseType = parseResponseType(responseData)
            when {
                lastCommand == cmdAtt -> {
                    when (responseType) {
                        // Data frames that arrive while ATT is pending are skipped without
                        // counting a retry.
                        ResponseType.DATA -> continue@loop
                        ResponseType.OK -> {
                            // Once a VIN has been read, later ATT replies go straight to ATS.
                            if (!vinParsed) sendCommand(cmdAti) else sendCommand(cmdAts)
                            continue@loop
                        }
                        else -> {
                        }
                    }
                }
                lastCommand == cmdAts -> {
                    when (responseType) {
                        ResponseType.OK -> continue@loop
                        // A frame that fails the checks falls through to the retry below, and
                        // parseSimpleData has already added one to retryCount, so it costs two.
                        ResponseType.DATA -> if (this.parseSimpleData(
                                responseData,
                                vbusData
                            )
                        ) {
                            // data consumed return from the function
                            return
                        }
                        else -> {
                        }
                    }
                }
                lastCommand == cmdAti -> {
                    when (responseType) {
                        ResponseType.VIN -> {
                            if (this.parseVin(responseData)) {
                                // triggering to read data
                                // after vin parsed send request
                                this.sendCommand(cmdAts)
                                continue@loop
                            }
                        }
                        else -> {
                        }
                    }
                }
                else -> {
                    // should never be reached
                    Log.e(logTag, "Should never be reached")
                }
            }
            // Reached for NONE and ODOMETER_LIST replies, for replies that don't fit the pending
            // command, and for frames that fail parsing.
            retryCount += 1
            if (retryCount > maxRetries) {
                errorHandler.resetConnection("$managerName connection timed out", true)
                break
            }
            retryCommand()
        }
    }


    /**
     * Sends a command over the socket connection.
     *
     * @param command The command
     */
    private fun sendCommand(command: String?) {
        // On IOException it pauses 100 ms and tries again, until retryCount passes maxRetries.
        // Then it resets the connection and returns with lastCommand unchanged.
        while (!Thread.currentThread().isInterrupted) {
            try {
                streamConnection.getOutputStream().write((command + lineEnd).toByteArray())
                lastCommand = command
                Log.i(
                    logTag,
                    "[ATBS_AT3646SocketReader][sendCommand] ${lastCommand} runnableCommand has been executed."
                )
                break
            } catch (e: IOException) {
                Log.e(logTag, "[ATBS_AT3646SocketReader][sendCommand]Exception during write!", e)
                ++retryCount
                if (retryCount <= maxRetries) {
                    pause()
                } else {
                    errorHandler.resetConnection("$managerName connection timed out", true)
                    break
                }
            }
        }
    }

    /**
     * Reads the response.
     *
     * @return The response
     */
    private fun readResponse(): String {
        // Read the response
        val receivedData = StringBuilder()
        // Ends at end of stream (-1), a line feed or the '>' prompt. Carriage returns are dropped,
        // so an empty string can come back, and readData treats it as NONE.
        while (!Thread.currentThread().isInterrupted) {
            val c = streamConnection.getInputStream().read()
            if (c == -1) {
                break
            }
            val ch = c.toChar()
            if (ch == lineFeed) {
                break
            }
            // break if greater than
            if (ch == prompt) {
                break
            }
            if (ch != carriageReturn) {
                receivedData.append(ch)
            }
        }
        Log.i(logTag, "[ATBS_AT3646SocketReader][populateVbus]receivedData: $receivedData")
        return receivedData.toString()
    }

    /**
     * The second-to-last byte must equal the count of bytes before it. For 28 hex chars the total
     * is 14 bytes, and (28-4)/2 = 12, so the length byte must read 0C. Odd lengths fail at once.
     */
    private fun verifyLength(data: String): Boolean {
        Log.i(logTag, "[ATBS_AT3646SocketReader][verifyLength]Data: $data")
        val dataLen = data.length
        if (dataLen >= 5 && dataLen % 2 == 0) {
            val lengthFromChecksum = Integer.parseInt(data.substring(dataLen - 4, dataLen - 2), 16)
            val lengthFromData = Math.floor((dataLen - 4) / 2.toDouble()).toInt()
            return lengthFromData == lengthFromChecksum
        }
        return false
    }

    /**
     * Adds every hex byte except the last, including the length byte, and compares the low 8 bits
     * with the last byte. For example, "0A141E" gives 0x0A+0x14 = 0x1E and passes. Non-hex text is
     * caught and gives false.
     */
    private fun verifyChecksum(data: String): Boolean {
        Log.i(logTag, "[ATBS_AT3646SocketReader][verifyChecksum]Data: $data")
        try {
            if (data.length % 2 != 0) {
                return false
            }
            val dataChecksum = Integer.parseInt(data.substring(data.length - 2), 16)
            var computedChecksum = 0
            (0 until data.length - 2 step 2).forEach {
                computedChecksum += Integer.parseInt(data.substring(it, it + 2), 16)
            }
            if (computedChecksum and 0xFF == dataChecksum) {
                return true
            }

        } catch (e: NumberFormatException) {
            Log.e(logTag, "[ATBS_AT3646SocketReader][verifyChecksum]Data: $data", e)
        }
        return false
    }

    private fun retryCommand() {
        pause()
        sendCommand(lastCommand)
    }

    /**
     * Pauses code execution.
     */
    private fun pause() {
        try {
            Thread.sleep(100)
        } catch (ie: InterruptedException) {
            Thread.currentThread().interrupt()
            Log.e(logTag, "[ATBS_AT3646SocketReader][parseData]Sleep Exception", ie)
        }
    }

    private fun parseResponseType(response: String): ResponseType =
        when {
            // Order matters: a long "@Y" or "@X" line counts as DATA even if it holds '*' or "OK",
            // and any other line with '*' counts as VIN before the OK test.
            response.length >= 30 && response[0] == dataMarker && (response[1] == dataPrefixA || response[1] == dataPrefixB) -> ResponseType.DATA
            response.indexOf(vinSeparator) != -1 -> ResponseType.VIN
            response.startsWith(odometerListMarker) -> ResponseType.ODOMETER_LIST
            response.contains(okResponse) -> ResponseType.OK
            else -> ResponseType.NONE
        }

    /**
     * Parses received at3646 simple data
     *
     * @param data at3646 atbs simple data string
     */
    private fun parseSimpleData(data: String, vbusData: VbusData): Boolean {

        // Drops the marker and prefix. Because DATA needs at least 30 chars, the rest has at least
        // 28, which covers the 24 hex chars read below.
        val withoutPrefix = data.substring(2)
        if (verifyLength(withoutPrefix) && verifyChecksum(withoutPrefix)) {
            if (vinParsed)
                vbusData.vin = vin
            // Fields are little-endian. For example, "0032" is 0x00 + 0x32*256 = 12800, and
            // 12800/256 gives speed 50.0.
            vbusData.speed = (Integer.parseInt(withoutPrefix.substring(0, 2), 16) + Integer.parseInt(withoutPrefix.substring(2, 4), 16) * 256.0) / 256.0
            // For example, "4006" is 0x40 + 0x06*256 = 1600, and 1600*0.125 gives 200 rpm.
            vbusData.rpm = (Integer.parseInt(withoutPrefix.substring(4, 6), 16) + Integer.parseInt(withoutPrefix.substring(6, 8), 16) * 256.0) * 0.125
            // Four bytes, low byte first, scaled by 0.05 per count.
            vbusData.engineHours = (Integer.parseInt(withoutPrefix.substring(8, 10), 16) + Integer.parseInt(withoutPrefix.substring(10, 12), 16) * 256.0 + Integer.parseInt(withoutPrefix.substring(12, 14), 16) * 256.0 * 256.0 + Integer.parseInt(withoutPrefix.substring(14, 16), 16) * 256.0 * 256.0 * 256.0) * 0.05
            // Four bytes, low byte first, scaled by 0.005 per count.
            vbusData.odometer = (Integer.parseInt(withoutPrefix.substring(16, 18), 16) + Integer.parseInt(withoutPrefix.substring(18, 20), 16) * 256.0 + Integer.parseInt(withoutPrefix.substring(20, 22), 16) * 256.0 * 256.0 + Integer.parseInt(withoutPrefix.substring(22, 24), 16) * 256.0 * 256.0 * 256.0) * 0.005

            // Every field gets the same instant, so the values read as one sample.
            val timeNow = DateTime.now()
            vbusData.speedTimestamp = timeNow
            vbusData.rpmTimestamp = timeNow
            vbusData.engineHoursTimestamp = timeNow
            vbusData.odometerTimestamp = timeNow
            vbusData.timestamp = timeNow
            return true
        } else {
            Log.d(
                logTag,
                "[ATBS_AT3646SocketReader][parseData]Checksum of simple data is incorrect!"
            )
            ++retryCount
        }
        return false
    }

    /**
     * Parse the VIN from vehicle
     */
    private fun parseVin(data: String): Boolean {

        val vinTemp = data.substring(1)
        Log.d(logTag, "[ATBS_AT3646SocketReader][parseData]vinTemp: $vinTemp")

        // Keeps data without its first char and its last two chars. A 20-char reply gives a
        // 17-char vin. The reply needs at least three chars.
        vin = vinTemp.substring(0, data.length - 3)
        if (vin == emptyVin) {
            vin = ""
        }
        // Set even when the vin was cleared, so ATT afterwards leads to ATS rather than ATI.
        vinParsed = true
        // TODO: verify checksum
        return true
    }

    /**
     * ODOMETER_LIST and NONE have no branch in readData, so both lead to a retry of the last
     * command.
     */
    private enum class ResponseType { DATA, VIN, ODOMETER_LIST, OK, NONE }
}
