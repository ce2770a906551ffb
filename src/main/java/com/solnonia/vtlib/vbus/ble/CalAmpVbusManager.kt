/*
 * Reads CalAmp telemetry records from a stream connection and turns them into VbusData values. For
 * CALAMP_SERIAL devices a background reader thread copies raw bytes into a 64 KiB ring buffer, and
 * parseFields drains up to 300 bytes per call from it; other device types read one
 * newline-terminated line straight from the stream. readData starts the reader thread on first
 * use, asks parseFields for a map of keyed string values, then converts each value with the unit
 * parsers into the VbusData fields. The ring buffer positions and bytesAvailable are shared
 * between the reader thread and the thread calling readData, and stop interrupts the reader thread
 * before stopping the base reader.
 */
package com.solnonia.vtlib.vbus.ble

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.solnonia.vtlib.exceptions.VtInvalidVbusDataException
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.EldDeviceType
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener
import com.solnonia.vtlib.vbus.polling.streams.StreamConnection
import org.joda.time.DateTime
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

class CalAmpVbusManager : StreamReader {

    private val TAG = CalAmpVbusManager::class.java.simpleName

    /**
     * Created on the first readData call for a serial device and kept afterwards, so only one
     * reader thread is ever started per manager; stop interrupts it.
     */
    private var readerThread2: CalAmpReaderThread? = null
    /**
     * Circular store filled by the reader thread at writePosition and drained by
     * readFromRingBuffer at readPosition; both indices wrap modulo the 65536-byte size.
     */
    private val ringBuffer = ByteArray(65536)
    /**
     * Holds one stream read of at most 1024 bytes before it is copied into the ring buffer.
     */
    private val chunkBuffer = ByteArray(1024)
    private var readPosition = 0
    private var writePosition = 0
    /**
     * Unread byte count; the reader thread recomputes it from the two positions, and
     * readFromRingBuffer subtracts what it takes.
     */
    private var bytesAvailable = 0
    /**
     * Result of the last chunk read; -1 at end of stream, in which case nothing is copied.
     */
    private var bytesRead = 0

    constructor(
        appContext: Context,
        devicePreferences: VtDevicePreferences,
        userSession: IUserSession,
        workerHandler: Handler,
        selectedVehicle: VbusVehicle,
        managerName: String,
        streamAdapter: StreamConnection,
        vbusCachedDataObserver: io.reactivex.Observer<VbusData>,
        vbusDataObserver: io.reactivex.Observer<VbusData>,
        errorHandler: ConnectionMessageListener

    ) : super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, streamAdapter, vbusCachedDataObserver, vbusDataObserver, errorHandler)


    /**
     * Only hardwired serial devices get the UART configuration bytes; other device types start
     * without writing anything.
     */
    override fun onReaderStarted() {

        if (vehicle.vbusDeviceInfo.vbusDevice == EldDeviceType.CALAMP_SERIAL) {
            // Configure the 4230 UART for a hardwired connection: 115200 baud as four little-endian
            // bytes (00 C2 01 00), then 8, 1, 0, 0
            val vbusData =
                byteArrayOf(0x00, 0xC2.toByte(), 0x01, 0x00, 8, 1, 0, 0)
            try {
                streamConnection.getOutputStream().write(vbusData, 0, vbusData.size)
            } catch (e: IOException) {
                // A failed write is only logged, so reading still goes ahead with whatever
                // settings the device already has.
                Log.e(TAG, "Could not configure 4230 for hardwired connection")
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(
                        TAG, "Could not configure 4230 for hardwired connection"
                    )
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun readData(vbusData: VbusData) {
        if (vehicle.vbusDeviceInfo.vbusDevice == EldDeviceType.CALAMP_SERIAL) {
            if (readerThread2 == null) {
                readerThread2 = CalAmpReaderThread(streamConnection.getInputStream())
                if (readerThread2 != null) {
                    readerThread2!!.start()
                }
            }
        }
        // Set to now first, so the record keeps a current time when the batch has no T field.
        vbusData.timestamp = DateTime.now()
        // May throw VtInvalidVbusDataException for a bracketed record with fewer than two entries,
        // which abandons the whole call before any field is set.
        var fields: MutableMap<String, String> = parseFields()
        // An empty serial is skipped so an earlier non-empty serial is not overwritten with blank
        // text.
        if (!TextUtils.isEmpty(fields.get(VbusData.SERIAL))) {
            vbusData.serial = (fields.get(VbusData.SERIAL))!!
        }
        // Each field follows the same pattern: a bad number is logged and that field alone is left
        // unchanged, while the remaining fields are still processed.
        if (fields.get(VbusData.ENG_RPM) != null) {
            try {
                // Divides the raw value by 10, so ES:12000 gives 1200.0 rpm.
                vbusData.engineRpm = parseEngineRpm(fields.get(VbusData.ENG_RPM)!!)
                vbusData.engineRpmTime = DateTime.now()
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_ENG_RPM " + fields.get(VbusData.ENG_RPM)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }
        if (fields.get(VbusData.ENG_TOTAL_HOURS) != null) {
            try {
                // Divides by 20, so EH:2000 gives 100.0 hours.
                vbusData.engineTotalHours = parseTotalHours(fields.get(VbusData.ENG_TOTAL_HOURS)!!)
                vbusData.engineTotalHoursTime = DateTime.now()
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_ENG_TOTAL_HOURS " + fields.get(VbusData.ENG_TOTAL_HOURS)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }
        if (fields.get(VbusData.HEADING) != null) {
            try {
                // Rounds to the nearest whole value, so GH:89.6 gives 90.
                vbusData.heading = parseHeading(fields.get(VbusData.HEADING)!!)
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_HEADING " + fields.get(VbusData.HEADING)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }
        if (fields.get(VbusData.LATITUDE) != null) {
            try {
                // parseCoordinate returns null for a zero value, so latitude can be cleared here
                // while locationTime is still refreshed.
                vbusData.latitude = parseCoordinate(fields.get(VbusData.LATITUDE)!!)
                vbusData.locationTime = DateTime.now()
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_LATITUDE " + fields.get(VbusData.LATITUDE)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }
        if (fields.get(VbusData.LONGITUDE) != null) {
            try {
                vbusData.longitude = parseCoordinate(fields.get(VbusData.LONGITUDE)!!)
                // Latitude and longitude share locationTime, so whichever is parsed last sets it.
                vbusData.locationTime = DateTime.now()
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_LONGITUDE " + fields.get(VbusData.LONGITUDE)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }
        if (fields.get(VbusData.ODOMETER_KM) != null) {
            try {
                // Divides by 1000, so OD:123456 gives 123.456 km.
                vbusData.odometerKm = parseOdometerKm(fields.get(VbusData.ODOMETER_KM)!!)
                vbusData.odometerTime = DateTime.now()
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_ODOMETER_KM " + fields.get(VbusData.ODOMETER_KM)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }
        if (fields.get(VbusData.VEHICLE_SPEED_KPH) != null) {
            try {
                // Multiplies by 0.036, so VS:2500 gives 2500 × 3600 / 100000 = 90.0 kph.
                vbusData.speedKph = parseSpeedKph(fields.get(VbusData.VEHICLE_SPEED_KPH)!!)
                vbusData.speedTime = DateTime.now()
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_VEHICLE_SPEED_KPH " + fields.get(VbusData.VEHICLE_SPEED_KPH)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }
        if (fields.get(VbusData.PARKING_BRAKE) != null) {
            try {
                // Stored as the raw integer with no unit conversion.
                vbusData.parkingBrake = fields.get(VbusData.PARKING_BRAKE)!!.toInt()
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_PARKING_BRAKE " + fields.get(VbusData.PARKING_BRAKE)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }
        if (fields.get(VbusData.TIMESTAMP) != null) {
            try {
                // Replaces the now() value set above with the time parseFields built from the T
                // field.
                vbusData.timestamp = parseTimestamp(fields.get(VbusData.TIMESTAMP)!!)
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_TIMESTAMP " + fields.get(VbusData.TIMESTAMP)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }
        // Copied as is; unlike the serial, an empty VIN string still overwrites the previous
        // value.
        if (fields.get(VbusData.VIN) != null) {
            vbusData.vin = fields.get(VbusData.VIN)!!
        }
        if (fields.get(VbusData.TRANS_GEAR) != null) {
            try {
                // Stored as the raw integer, like the parking brake.
                vbusData.transGear = fields.get(VbusData.TRANS_GEAR)!!.toInt()
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_TRANS_GEAR " + fields.get(VbusData.TRANS_GEAR)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }
        if (fields.get(VbusData.ENG_COOLANT_TEMP) != null) {
            try {
                // Divides by 16, so ECT:1280 gives 80.0.
                vbusData.coolantTemp = parseCoolantTemp(fields.get(VbusData.ENG_COOLANT_TEMP)!!)
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_ENG_COOLANT_TEMP " + fields.get(VbusData.ENG_COOLANT_TEMP)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }
        if (fields.get(VbusData.FUEL_USED) != null) {
            try {
                // Divides by 3785.41, so TF:378541 gives 100.0.
                vbusData.fuelUsed = parseFuelUsed(fields.get(VbusData.FUEL_USED)!!)
            } catch (e: NumberFormatException) {
                val errorMsg: String =
                    "Bad Vbus Data VBUS_FUEL_USED " + fields.get(VbusData.FUEL_USED)
                Log.e(TAG, errorMsg)
                if (devicePreferences.isDebugMode) {
                    ErrorLogger.logMessage(TAG, errorMsg)
                }
            }
        }

        Log.d(TAG, "Completed VbusData population")

        // Ignition off: speed and RPM drop to zero, hours and odometer carry over from the previous data
        val eventType = fields["EVENT_TYPE"]
        // Runs after all parsing, so on an IGOFF event any speed, RPM, hours or odometer values
        // parsed from this same batch are overwritten.
        if (eventType != null && "IGOFF" == eventType) {
            val prevData = getPreviousData()
            vbusData.speedKph = 0.0;
            vbusData.speedTime = DateTime.now()
            vbusData.engineRpm = 0.0;
            vbusData.engineRpmTime = DateTime.now()
            // Hours and odometer come from getPreviousData together with their original times, so
            // they keep their earlier timestamps rather than now().
            vbusData.engineTotalHours = prevData.engineTotalHours
            vbusData.engineTotalHoursTime = prevData.engineTotalHoursTime
            vbusData.odometerKm = prevData.odometerKm
            vbusData.odometerTime = prevData.odometerTime
        }
    }


    // Reads one batch of CalAmp records and maps their fields to VbusData keys
    @Throws(IOException::class)
    private fun parseFields(): MutableMap<String, String> {
        // Keys are VbusData constants plus three plain strings: VBUS_RAW_DATA, EVENT_TYPE and
        // MESSAGE_TYPE.
        val fields: MutableMap<String, String> = HashMap()
        val inputStream = streamConnection.getInputStream()
        val dataStrings: MutableList<String> = ArrayList()
        var inputString: String = ""
        // Sized larger than the 300-byte request, so a single ring-buffer read always fits.
        var data = ByteArray(4096)
        if (vehicle.vbusDeviceInfo.vbusDevice == EldDeviceType.CALAMP_SERIAL) {
            val buffer = StringBuilder()
            val bytesRead = IntArray(1)
            // Takes at most 300 bytes after a one-second wait; bytes past that stay in the ring
            // buffer for the next call, so a record can be cut off between two calls.
            val responseCode: Byte =
                readFromRingBuffer(300, data, bytesRead)
            if (responseCode == 0.toByte()) {
                if (bytesRead[0] > 0) {
                    val finalData = data.slice(0 until bytesRead[0])
                    for (b in finalData) {
                        // Maps each byte to one character with no charset decoding, which matches
                        // ASCII record text.
                        buffer.append(b.toChar())
                    }
                    inputString = buffer.toString()
                }
            }

        } else {
            // Blocks until a newline or end of stream, so each call for non-serial devices handles
            // one line.
            inputString = readLine(inputStream)
        }
        // Stored before the bracket repair below, so it keeps exactly what was read.
        fields["VBUS_RAW_DATA"] = inputString
        // Example: "5;LA:123;LO:456]" becomes "[LA:123;LO:456]", dropping whatever came before the
        // first LA.
        if (!TextUtils.isEmpty(inputString) && !inputString.contains("[") && inputString.contains("LA") && inputString.contains(
                "]"
            )
        ) {
            // Records missing the opening bracket are restarted at the first LA field
            inputString = "[" + inputString.substring(inputString.indexOf("LA"))
        }

        if (!TextUtils.isEmpty(inputString)) {
            // The lazy match yields each bracketed body on its own: "[S:1;T:5][LA:2;LO:3]" gives
            // "S:1;T:5" and "LA:2;LO:3". Text outside brackets and a record with no closing
            // bracket are ignored.
            val pattern: Pattern = Pattern.compile("\\[(.*?)\\]")
            val matcher: Matcher = pattern.matcher(inputString)
            while (matcher.find()) {
                val matchedString: String = matcher.group(1)
                dataStrings.add(matchedString)
            }
        }

        // All records in a batch write into the same map, so a key seen in a later record
        // overwrites the value from an earlier one.
        for (rbData in dataStrings) {
            val records: Array<String> = rbData.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // A record such as "[S:1]" has only one entry and throws, discarding every record in
            // the batch.
            if (records.size < 2) {
                throw VtInvalidVbusDataException("Invalid CalAmp data string (\"" + rbData + "\")")
            }
            for (rec in records) {
                val bits: Array<String> = rec.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // Accepts key:value pairs, plus T:hours:minutes:seconds. Anything else, including
                // "S:" whose empty value is dropped by the split, is logged and skipped.
                if (bits.size != 2 && !(bits.size == 4 && "T".equals(bits[0], true))) {
                    Log.e("Invalid CalAmp data", rbData)
                } else {
                    val key: String = bits[0]
                    val value: String = bits[1]
                    // Keys are matched case-insensitively; unknown keys are silently ignored.
                    when (key.uppercase(Locale.getDefault())) {
                        "S" -> fields[VbusData.SERIAL] = value
                        "T" ->
                            if (bits.size == 4) {
                                try {
                                    val t: DateTime = DateTime.now()
                                    // Combines today's date with the record's clock time, so
                                    // T:14:05:30 gives today at 14:05:30 in the default time zone.
                                    val t2: DateTime = DateTime(
                                        t.year,
                                        t.monthOfYear,
                                        t.dayOfMonth,
                                        bits[1].toInt(),
                                        bits[2].toInt(),
                                        bits[3].toInt()
                                    )
                                    // Stored as an ISO string, which parseTimestamp turns back
                                    // into a DateTime in readData.
                                    fields[VbusData.TIMESTAMP] = t2.toString()
                                } catch (e: NumberFormatException) {
                                    val errorTst: String =
                                        "Case T fields.length == 4 fields[1]: " + bits[1]
                                    Log.e(TAG, errorTst)
                                    if (devicePreferences.isDebugMode) {
                                        ErrorLogger.logMessage(TAG, errorTst)
                                    }
                                }
                            } else if (bits.size == 2) {
                                try {
                                    // Treats the value as seconds since the epoch, so T:60 gives
                                    // 60000 ms after the epoch.
                                    val timeMillis: Long = bits[1].toLong() * 1000
                                    val dateTime: DateTime = DateTime(timeMillis)
                                    fields[VbusData.TIMESTAMP] = dateTime.toString()
                                } catch (e: NumberFormatException) {
                                    val errorTst: String =
                                        "Case T fields.length == 2 fields[1]: " + bits[1]
                                    Log.e(TAG, errorTst)
                                    if (devicePreferences.isDebugMode) {
                                        ErrorLogger.logMessage(TAG, errorTst)
                                    }
                                }
                            }
                        "EH" -> fields[VbusData.ENG_TOTAL_HOURS] = value
                        "ES" -> fields[VbusData.ENG_RPM] = value
                        "GH" -> fields[VbusData.HEADING] = value
                        "LA" -> fields[VbusData.LATITUDE] = value
                        "LO" -> fields[VbusData.LONGITUDE] = value
                        "OD" -> fields[VbusData.ODOMETER_KM] = value
                        "VS" -> fields[VbusData.VEHICLE_SPEED_KPH] = value
                        "TF" -> fields[VbusData.FUEL_USED] = value
                        "ECT" -> fields[VbusData.ENG_COOLANT_TEMP] = value
                        "TG" -> fields[VbusData.TRANS_GEAR] = value
                        "VIN" -> fields[VbusData.VIN] = value
                        "E" -> fields["EVENT_TYPE"] = value
                        "I" -> fields["MESSAGE_TYPE"] = value
                    }
                }
            }
        }

        return fields
    }


    /**
     * Reads one byte at a time up to a newline, which is not included; at end of stream it returns
     * whatever was collected, possibly an empty string.
     */
    @Throws(IOException::class)
    private fun readLine(stream: InputStream): String {
        val string = java.lang.StringBuilder()
        var data = stream.read().toByte()
        while (data.toInt() != -1) {
            val character: Char = data.toInt().toChar()
            if (character == '\n') break
            string.append(character)
            data = stream.read().toByte()
        }
        return string.toString()
    }

    // Waits a second, then copies up to maxBytesToRead bytes out of the ring buffer.
    // Returns 0 when data was copied, 1 when none was available.
    private fun readFromRingBuffer(maxBytesToRead: Int, data: ByteArray, bytesRead: IntArray): Byte {
        try {
            // This fixed pause runs on every call, so each serial readData takes at least one
            // second and lets the reader thread fill the buffer.
            Thread.sleep(1000)

        } catch (e: InterruptedException) {
            // Restores the interrupt flag so the caller can still see the interruption; the read
            // continues afterwards.
            Thread.currentThread().interrupt()
            e.printStackTrace()
        }

        if (maxBytesToRead < 1) {
            bytesRead[0] = 0
            return 1
        }

        if (bytesAvailable != 0) {
            // With 1000 bytes waiting and a limit of 300, 300 are copied and 700 remain for the
            // next call.
            val bytesToRead = min(maxBytesToRead, bytesAvailable)
            // Subtracted before copying; the reader thread later recomputes the count from the
            // positions after its own writes.
            bytesAvailable -= bytesToRead
            bytesRead[0] = bytesToRead
            for (i in 0 until bytesToRead) {
                // readPosition wraps from 65535 back to 0 as it advances.
                data[i] = ringBuffer[readPosition]
                readPosition++
                readPosition %= ringBuffer.size
            }
            return 0
        }
        bytesRead[0] = 0
        return 1
    }


    /**
     * Divides by 3785.41, so 3785.41 gives 1.0.
     */
    private fun parseFuelUsed(value: String): Double {
        return value.toDouble() / 3785.41
    }

    private fun parseCoolantTemp(value: String): Double {
        return value.toDouble() / 16.0f.toDouble()
    }

    private fun parseTotalHours(value: String): Double {
        return value.toDouble() / 20.0f.toDouble()
    }

    /**
     * Rounds half up via roundToInt, so 179.5 gives 180.
     */
    private fun parseHeading(value: String): Int {
        return value.toDouble().roundToInt()
    }

    /**
     * Zero is treated as no value and returns null. Values within ±180 are taken as degrees;
     * larger ones are divided by 10^7, so -1234567890 gives -123.456789.
     */
    private fun parseCoordinate(value: String): Double? {
        val precision: Long = 10000000
        val coordinate: Double = value.toDouble()
        if (coordinate == 0.0) {
            return null
        } else {
            return if (abs(coordinate) <= 180) {
                coordinate
            } else coordinate / precision
        }
    }

    private fun parseOdometerKm(value: String): Double {
        return value.toDouble() / 1000.0
    }

    private fun parseSpeedKph(value: String): Double {
        return value.toDouble() * 3600.0 / 100000.0
    }

    private fun parseEngineRpm(value: String): Double {
        return value.toDouble() / 10.0
    }

    private fun parseTimestamp(value: String): DateTime {
        // Joda parses the ISO text that parseFields wrote with DateTime.toString.
        return DateTime.parse(value)
    }

    override fun stop() {
        if (vehicle.vbusDeviceInfo.vbusDevice == EldDeviceType.CALAMP_SERIAL) {
            // interrupt wakes the thread only when it is sleeping in its wait loop; a thread
            // blocked in inputStream.read sees the flag only after that read returns.
            if (readerThread2 != null) {
                readerThread2!!.interrupt()
            }
        }
        // The base class stop runs in every case, after the reader thread has been signalled.
        super.stop()
    }

    /**
     * Runs at maximum priority so bytes are moved out of the stream quickly while the reading side
     * sleeps between batches.
     */
    private inner class CalAmpReaderThread(private val inputStream: InputStream) : Thread() {
        init {
            priority = Thread.MAX_PRIORITY
        }

        override fun run() {
            // Ends only when interrupted; end of stream and IO errors do not stop it.
            while (!Thread.currentThread().isInterrupted) {
                // Waits until more than one full chunk of free space remains. A 1024-byte read can
                // then never reach readPosition, so bytesAvailable stays below the buffer size
                // and equal positions always mean empty, never full.
                while (bytesAvailable >= ringBuffer.size - chunkBuffer.size) { // Prevent overwriting
                    try {
                        // Polls every 50 ms until readFromRingBuffer has freed enough space.
                        Thread.sleep(50)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        Log.e("", "ReaderThread interrupted")
                        // Exits right away, keeping the interrupt flag set.
                        return
                    }
                }
                try {
                    // Blocks until the stream has data; returns -1 at end of stream, so nothing is
                    // copied and the loop tries again.
                    bytesRead = inputStream.read(chunkBuffer, 0, chunkBuffer.size)
                    if (bytesRead > 0) {
                        for (i in 0 until bytesRead) {
                            ringBuffer[writePosition] = chunkBuffer[i]
                            writePosition++
                            writePosition %= ringBuffer.size
                        }
                        // Worked case for the wrapped branch: writePosition 100 and readPosition
                        // 65000 give 65536 - 65000 + 100 = 636 bytes available.
                        bytesAvailable = if (writePosition >= readPosition) {
                            writePosition - readPosition
                        } else {
                            ringBuffer.size - readPosition + writePosition
                        }
                    }
                } catch (e: IOException) {
                    // The error is only printed, and the loop then tries the next read.
                    e.printStackTrace()
                }
            }
        }
    }

}
