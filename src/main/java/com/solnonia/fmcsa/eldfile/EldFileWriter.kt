/*
 * Builds a comma-separated, carriage-return-terminated text report from one FmcsaRecord and can
 * write it to a stream as US-ASCII. The constructor sorts both event lists newest-first in place.
 * writeAllSections then appends a fixed sequence of titled sections to one shared StringBuilder.
 * Each data line ends with a check value computed over its written fields, and the sum of those
 * values becomes the end-of-file checksum. The user and CMV sections must run before the sections
 * that follow them, because they fill the id-to-ordinal maps that later rows read.
 */
package com.solnonia.fmcsa.eldfile

import android.util.LongSparseArray
import com.solnonia.hos.exemptions.ReportFormatter
import com.solnonia.hos.exemptions.UnitConstants
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.IUser
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.extensions.isPowerOnOrOff
import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.text.Normalizer
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max
import org.joda.time.DateTime
import org.joda.time.Duration

class EldFileWriter(private val dataModel: FmcsaRecord) {
    /**
     * Every comma inside a field value is turned into ";" by escapeDelimiter, so this character
     * only ever separates fields.
     */
    private val fieldSeparator = ","
    /**
     * Lines end with a bare carriage return and no line feed.
     */
    private val lineTerminator = "\r"
    /**
     * Only writeTo applies this charset. buildFile returns an unencoded String, so any character
     * left after stripDiacritics is only replaced when it is encoded here.
     */
    private val charsetName = "US-ASCII"
    /**
     * Shared by writeRecord for per-line check values and by writeEndOfFile for the final word.
     * The local variable named counter in writeRecord shadows it, which is why that method uses
     * this.counter.
     */
    private val counter = EventChecksum()
    /**
     * Maps a user's serverId to the 1-based ordinal that writeUserList gives it.
     */
    private val userIndexById = LongSparseArray<Int>()
    /**
     * Maps an asset's id to its 1-based position in dataModel.assets. It is filled by
     * writeAssetList and read by the event, certification, malfunction, power and unidentified
     * sections.
     */
    private val assetIndexById = LongSparseArray<Int>()
    /**
     * Accumulates the whole file. It is never cleared.
     */
    private val output = StringBuilder()

    /**
     * Sorts the caller's lists in place, so the record's own lists stay reordered after
     * construction. A null list throws here.
     */
    init {
        Collections.sort(dataModel.eventList!!, HistoryComparator)
        Collections.sort(dataModel.previousEvents!!, HistoryComparator)
    }

    /**
     * Runs every section writer and returns the accumulated text.
     */
    fun buildFile(): String {
        writeAllSections()
        return output.toString()
    }

    /**
     * Encodes the built text as US-ASCII and closes the writer, which also closes the caller's
     * stream.
     */
    fun writeTo(outputStream: OutputStream) {
        val writer = BufferedWriter(OutputStreamWriter(outputStream, Charset.forName(charsetName)))
        writer.write(buildFile())
        writer.flush()
        writer.close()

    }

    /**
     * Builds a short identifier that writeAllSections does not use. For example, driverId "J Doe",
     * state "TX", no digits, odometer null and today's date give "JDoe_TX00" + date +
     * "-000000000".
     */
    fun buildHeader(): String {
        return getLastNameField() + getDeviceSuffix() + getDigitChecksum() + getDateStamp() + getNoValueMarker() + getOrZeros()

    }

    /**
     * Removes spaces, pads with five underscores, then keeps the first five characters. "J Doe"
     * becomes "JDoe_____" and then "JDoe_", and "Alexander" becomes "Alexa".
     */
    private fun getLastNameField(): String {
        val paddedName = dataModel.driverId!!.replace(" ", "") + "_____"
        return paddedName.substring(0, 5)
    }

    /**
     * Keeps the last two characters, or the whole string when it is shorter. "XTX" gives "TX" and
     * "X" gives "X".
     */
    private fun getDeviceSuffix(): String {
        val stateCode = dataModel.driverLicenseState!!
        return stateCode.substring(max(stateCode.length - 2, 0))
    }

    /**
     * Sums the digit characters of the license state, not of the license number. "A1B23" sums to 6
     * and gives "06", 45 gives "45", and 123 gives "23". The result is always two characters.
     */
    private fun getDigitChecksum(): String {
        var digitSum = 0
        for (char in dataModel.driverLicenseState!!) {
            if (char.isDigit()) {
                digitSum += Integer.parseInt(char.toString())
            }
        }
        val result = when {
            digitSum > 99 -> {
                val digitSumStr = digitSum.toString()
                val tail = digitSumStr.substring(max(digitSumStr.length - 2, 0))
                tail
            }

            digitSum < 10 -> String.format(Locale.US, "%02d", digitSum)
            else -> digitSum.toString()
        }
        return result
    }

    /**
     * Uses the device clock in the default time zone, not dataModel.timeZone. "YY" yields a
     * two-digit year.
     */
    private fun getDateStamp(): String {
        val todayStr = DateTime.now().toString("MMddYY")
        return todayStr
    }

    private fun getNoValueMarker(): String {
        return "-"
    }

    private fun getOrZeros(): String {
        // The odometer string is used as given. Null falls back to nine zeros.
        return dataModel.odometer ?: "000000000"
    }

    /**
     * The order matters. The user and asset lists populate the ordinal maps that later sections
     * read, and every writer returns the sum of its line check values for the end-of-file
     * checksum.
     */
    private fun writeAllSections() {
        var count = 0
        count += writeHeaderSegment()
        count += writeUserList()
        count += writeAssetList()
        count += writeEventList()
        count += writeAnnotations()
        count += writeCertifications()
        count += writeMalfunctions()
        count += writeLoginLogout()
        count += writePowerUpDown()
        count += writeUnidentifiedProfiles()
        writeEndOfFile(count)
    }

    /**
     * Writes seven fixed header lines. Each line is produced by writeRecord and then followed by a
     * comma and the hex form of that line's check value.
     */
    private fun writeHeaderSegment(): Int {
        val events = dataModel.eventList
        appendFields(arrayOf("ELD File Header Segment:"))
        var count = 0
        val serialNumber = dataModel.eldSerial
        // A null, empty or whitespace serial counts as absent. With serial " 123 ", the first
        // field becomes driverId + ", 123", and writeRecord then escapes that comma, writing "ID;
        // 123".
        val hasSerial = serialNumber?.trim().isNullOrBlank() == false
        var lineCheck = writeRecord(
            arrayOf(
                dataModel.driverId + if (hasSerial) ", " + dataModel.eldSerial!!.trim() else "",
                dataModel.driverName,
                dataModel.vehicleId,
                dataModel.driverLicenseNumber,
                dataModel.driverLicenseState
            )
        )
        output.append(fieldSeparator)
        appendCount(lineCheck)
        output.append(lineTerminator)
        count += lineCheck

        // The contact is the user whose serverId equals the first linked id found in the
        // newest-first list. If no event has a linked id, -1L matches no user and all three
        // contact fields are written blank.
        val assumeId = events!!.firstNotNullOfOrNull { event ->
            if (event.linkedIds.isNotEmpty()) event.linkedIds[0] else null
        } ?: -1L
        // Linear search in which the first user with a matching serverId wins.
        var contact: IUser? = null
        for (staff in dataModel.users!!) {
            if (staff.serverId == assumeId) {
                contact = staff
                break
            }
        }
        lineCheck = writeRecord(
            arrayOf(
                contact?.lastName ?: "",
                contact?.firstName ?: "",
                contact?.email ?: ""
            )
        )
        output.append(fieldSeparator)
        appendCount(lineCheck)
        output.append(lineTerminator)
        count += lineCheck

        // Entries equal to "None" become empty strings before the join. ["None", "Late"] joins to
        // " Late" and is trimmed to "Late" below.
        val msgs = dataModel.messages!!.joinToString(separator = " ") { msg ->
            if (msg == "None") {
                ""
            } else {
                msg
            }
        }
        lineCheck = writeRecord(
            arrayOf(
                ReportFormatter.INSTANCE.truncateToTen(dataModel.dotNumber),
                dataModel.phoneNumber,
                ReportFormatter.INSTANCE.truncateToThirtyTwo(msgs.trim { it <= ' ' })
            )
        )
        output.append(fieldSeparator)
        appendCount(lineCheck)
        output.append(lineTerminator)
        count += lineCheck

        // The offset is taken at the current instant, not at the report date, so it follows
        // daylight-saving time as of now.
        val offset = dataModel.timeZone!!
        val millis: Long = offset.getOffset(DateTime.now()).toLong()
        // toHours truncates toward zero. -18000000 ms gives -5, and -19800000 ms (-5:30) also
        // gives -5.
        val hours: Long = TimeUnit.MILLISECONDS.toHours(millis)
        lineCheck = writeRecord(
            arrayOf(
                ReportFormatter.INSTANCE.truncateToNine(dataModel.companyAddress),
                dataModel.companyName,
                dataModel.shippingId,
                dataModel.dayStartTime!!.toString("HHmmss"),
                ReportFormatter.INSTANCE.formatTwoDigits(hours)
            )
        )
        output.append(fieldSeparator)
        appendCount(lineCheck)
        output.append(lineTerminator)
        count += lineCheck

        lineCheck = writeRecord(
            arrayOf(
                ReportFormatter.INSTANCE.truncateToForty(dataModel.comments),
                ReportFormatter.INSTANCE.formatEFlag(dataModel.isCertified)
            )
        )
        output.append(fieldSeparator)
        appendCount(lineCheck)
        output.append(lineTerminator)
        count += lineCheck


        // Because the list is sorted newest-first, this is the oldest event. Its latitude and
        // longitude fill the two fields named eHours and odo.
        val cycleEvent = events.lastOrNull()
        val eHours = if (cycleEvent == null) "" else ReportFormatter.INSTANCE.formatValueOrCode(
            cycleEvent.latitude,
            cycleEvent.getEventFlags()
        )
        val odo = if (cycleEvent == null) "" else ReportFormatter.INSTANCE.formatValueOrCode(
            cycleEvent.longitude,
            cycleEvent.getEventFlags()
        )
        // Newest event that passes the same filter writeEventList applies: a non-epoch
        // windowStart, and either a type-1 event other than Remark, or type 2, or type 3. && binds
        // tighter than ||.
        val tripStart = events.firstOrNull { event ->
            !event.windowStart.isEqual(DateTime(0)) &&
                    (event.eventType.type == 1 && event.eventType != EventType.Remark || event.eventType.type == 2 || event.eventType.type == 3)
        }
        // When no event qualifies, the trip fields are formatted from zero duration and 0.0
        // distance.
        val tripDuration = tripStart?.totalDuration ?: Duration.ZERO
        val tripDistance = tripStart?.heading ?: 0.0
        lineCheck = writeRecord(
            arrayOf(
                dataModel.reportDate!!.withZone(dataModel.timeZone).toString("MMddyy"),
                dataModel.reportDate.withZone(dataModel.timeZone).toString("HHmmss"),
                eHours,
                odo,
                ReportFormatter.INSTANCE.formatLargeDistance(tripDistance, false),
                ReportFormatter.INSTANCE.formatTotalEngineHours(tripDuration, false)
            )
        )
        output.append(fieldSeparator)
        appendCount(lineCheck)
        output.append(lineTerminator)
        count += lineCheck


        lineCheck = writeRecord(
            arrayOf(
                dataModel.eldVersion,
                dataModel.eldModel,
                dataModel.eldVendor,
                ReportFormatter.INSTANCE.truncateToWordLimit(dataModel.remarks)
            )
        )
        output.append(fieldSeparator)
        appendCount(lineCheck)
        output.append(lineTerminator)
        count += lineCheck
        return count
    }

    /**
     * Writes one row per user in list order and records each user's ordinal for writeEventList.
     */
    private fun writeUserList(): Int {
        appendFields(arrayOf("User List:"))
        var count = 0
        var ordinal = 0

        for (driver in dataModel.users!!) {
            val lineCheck = writeRecord(
                arrayOf(
                    (++ordinal).toString(),
                    ReportFormatter.INSTANCE.formatDriverFlag(driver.permissions),
                    driver.lastName,
                    driver.firstName
                )
            )
            output.append(fieldSeparator)
            appendCount(lineCheck)
            output.append(lineTerminator)
            count += lineCheck
            // Ordinals are 1-based and keyed by serverId. Events whose userRef is missing from
            // the map fall back to 1 in writeEventList.
            userIndexById.put(driver.serverId, ordinal)
        }
        return count
    }

    /**
     * Writes one row per asset with its ordinal, a name cut to ten characters, and the VIN.
     */
    private fun writeAssetList(): Int {
        appendFields(arrayOf("CMV List:"))
        var count = 0
        var ordinal = 0

        for (asset in dataModel.assets!!) {
            val lineCheck = writeRecord(
                arrayOf(
                    (++ordinal).toString(),
                    ReportFormatter.INSTANCE.truncateToTen(asset.name),
                    asset.vin
                )
            )
            output.append(fieldSeparator)
            appendCount(lineCheck)
            output.append(lineTerminator)
            count += lineCheck
            // Ordinals are keyed by id and match each asset's 1-based position in
            // dataModel.assets. writePowerUpDown relies on this to index back into the list.
            assetIndexById.put(asset.id, ordinal)
        }
        return count
    }

    /**
     * Writes one row per qualifying event, newest first, using the ordinals mapped earlier for the
     * CMV and driver columns.
     */
    private fun writeEventList(): Int {
        appendFields(arrayOf("ELD Event List:"))
        var count = 0

        for (event in dataModel.eventList!!) {
            // Skips epoch-time events and any event that is neither a non-Remark type 1, nor type
            // 2, nor type 3. Because && binds tighter than ||, the last three tests group together
            // after the epoch check.
            if (event.windowStart.isEqual(DateTime(0)) || (event.eventType.type != 1 || event.eventType == EventType.Remark) && event.eventType.type != 2 && event.eventType.type != 3) {
                continue
            }
            // A get with a default means an unknown userRef or assetRef is written as ordinal 1
            // instead of failing.
            val driverSeq = userIndexById.get(event.userRef, 1)
            val assetSeq = assetIndexById.get(event.assetRef, 1)

            val lineCheck = writeRecord(
                arrayOf(
                    ReportFormatter.INSTANCE.formatHexLong(event.assignedVehicleId),
                    event.recordStatus.code.toString(),
                    event.recordOrigin.code.toString(),
                    event.eventType.type.toString(),
                    event.eventType.code.toString(),
                    event.windowStart.withZone(dataModel.timeZone).toString("MMddyy"),
                    event.windowStart.withZone(dataModel.timeZone).toString("HHmmss"),
                    ReportFormatter.INSTANCE.formatDistance(event.vehicleMiles, event.getEventFlags()),
                    ReportFormatter.INSTANCE.formatEngineHours(event.elapsedEngineHours, event.getEventFlags()),
                    ReportFormatter.INSTANCE.formatValueOrCode(event.latitude, event.getEventFlags()),
                    ReportFormatter.INSTANCE.formatValueOrCode(event.longitude, event.getEventFlags()),
                    ReportFormatter.INSTANCE.formatCappedHours(event.elevation),
                    assetSeq.toString(),
                    driverSeq.toString(),
                    ReportFormatter.INSTANCE.formatBinaryFlag(event.isDriving),
                    ReportFormatter.INSTANCE.formatBinaryFlag(event.isSigned),
                    ReportFormatter.INSTANCE.formatEFlag(event.priority)
                )
            )
            output.append(fieldSeparator)
            appendCount(lineCheck)
            output.append(lineTerminator)
            count += lineCheck
        }
        return count
    }

    /**
     * Visits each index of the sorted event list, but the row written is the event that
     * resolveRemarkEvent derives from that index. Null results and epoch-time results are skipped.
     */
    private fun writeAnnotations(): Int {
        appendFields(arrayOf("ELD Event Annotations or Comments:"))
        var count = 0

        dataModel.eventList!!.indices.forEach { index ->
            val annotation = resolveRemarkEvent(index) ?: return@forEach

            if (annotation.windowStart.isEqual(DateTime(0))) return@forEach

            if (annotation.eventType.type == 1 ||
                annotation.eventType.type == 2 ||
                annotation.eventType.type == 3
            ) {
                // A row is written when either the label or the source is non-blank, or when both
                // coordinates equal UnitConstants.codeM. In that last case the location text is
                // empty.
                if (annotation.recordLabel.trim()
                        .isNotEmpty() || annotation.source.trim()
                        .isNotEmpty() || annotation.latitude == UnitConstants.codeM && annotation.longitude == UnitConstants.codeM
                ) {

                    val parts = listOf(annotation.recordLabel.trim(), annotation.source.trim())

                    // Blank parts are dropped before joining. "Yard" and "Gate" give "Yard, Gate",
                    // which writeRecord writes as "Yard; Gate", while "Yard" and "" give "Yard".
                    val combinedLocationKey = parts.filter { it.isNotEmpty() }.joinToString(", ")

                    val lineCheck = writeRecord(
                        arrayOf(
                            ReportFormatter.INSTANCE.formatHexLong(annotation.assignedVehicleId),
                            annotation.engineId,
                            ReportFormatter.INSTANCE.truncateToWordLimit(combinedLocationKey),
                            annotation.windowStart.withZone(dataModel.timeZone).toString("MMddyy"),
                            annotation.windowStart.withZone(dataModel.timeZone).toString("HHmmss"),
                            ReportFormatter.INSTANCE.truncateOrBlank(annotation.description)
                        )
                    )
                    output.append(fieldSeparator)
                    appendCount(lineCheck)
                    output.append(lineTerminator)
                    count += lineCheck
                }
            }
        }
        return count
    }

    /**
     * Reads the next property of the event at index. Any non-Remark event is returned unchanged.
     * For a Remark, the event is modified in place and returned only if a matching anchor event
     * exists, so these changes persist in the record after the file is built.
     */
    private fun resolveRemarkEvent(index: Int): IDriverHistory? {
        val eventList = dataModel.eventList!!
        val event = eventList[index].next
        if (event.eventType != EventType.Remark) {
            return event
        }
        // The slice starts at index itself. Because the list is newest-first, the search covers
        // that position and older ones, taking the newest active, non-Remark type-1 event.
        val remarkEvent = eventList.slice(index..<eventList.size).firstOrNull { item ->
            item.eventType.type == 1 && item.eventType != EventType.Remark && item.recordStatus == RecordStatus.Active
        }
        if (remarkEvent != null) {
            // Overwrites comment, assignedVehicleId and endTime on the remark using the found
            // event.
            event.comment =
                event.recordLabel + " at " + DateFormatter.formatTime(event.windowStart, false)
            event.assignedVehicleId = remarkEvent.assignedVehicleId
            event.endTime = remarkEvent.windowStart
            return event
        }
        // Without an active non-Remark type-1 event at or after index, the annotation is not
        // written.
        return null
    }

    /**
     * Writes type-4 events that have a non-null date.
     */
    private fun writeCertifications(): Int {
        appendFields(arrayOf("Driver's Certification/Recertification Actions:"))
        var count = 0

        for (event in dataModel.eventList!!) {
            if (event.eventType.type != 4 || event.date == null) {
                continue
            }
            val assetSeq = assetIndexById.get(event.assetRef, 1)
            val lineCheck = writeRecord(
                arrayOf(
                    ReportFormatter.INSTANCE.formatHexLong(event.assignedVehicleId),
                    event.sequence.toString(),
                    event.windowStart.withZone(dataModel.timeZone).toString("MMddyy"),
                    event.windowStart.withZone(dataModel.timeZone).toString("HHmmss"),
                    event.date!!.toString("MMddyy"),
                    assetSeq.toString()
                )
            )
            output.append(fieldSeparator)
            appendCount(lineCheck)
            output.append(lineTerminator)
            count += lineCheck
        }
        return count
    }

    /**
     * Writes every type-7 event, with both the event's code and its malDiagCode.
     */
    private fun writeMalfunctions(): Int {
        appendFields(arrayOf("Malfunctions and Data Diagnostic Events:"))
        var count = 0
        for (event in dataModel.eventList!!) {
            val eventType = event.eventType
            if (eventType.type != 7) {
                continue
            }
            val assetSeq = assetIndexById.get(event.assetRef, 1)
            val lineCheck = writeRecord(
                arrayOf(
                    ReportFormatter.INSTANCE.formatHexLong(event.assignedVehicleId),
                    eventType.code.toString(),
                    eventType.malDiagCode.toString(),
                    event.windowStart.withZone(dataModel.timeZone).toString("MMddyy"),
                    event.windowStart.withZone(dataModel.timeZone).toString("HHmmss"),
                    ReportFormatter.INSTANCE.formatLargeDistance(event.heading, event.getEventFlags()),
                    ReportFormatter.INSTANCE.formatTotalEngineHours(event.totalDuration, event.getEventFlags()),
                    assetSeq.toString()
                )
            )
            output.append(fieldSeparator)
            appendCount(lineCheck)
            output.append(lineTerminator)
            count += lineCheck
        }
        return count
    }

    /**
     * Writes every type-5 event. This section has no CMV ordinal column, so assetIndexById is not
     * read.
     */
    private fun writeLoginLogout(): Int {
        appendFields(arrayOf("ELD Login/Logout Report:"))

        var count = 0
        for (event in dataModel.eventList!!) {
            if (event.eventType.type != 5) {
                continue
            }
            val lineCheck = writeRecord(
                arrayOf(
                    ReportFormatter.INSTANCE.formatHexLong(event.assignedVehicleId),
                    event.eventType.code.toString(),
                    event.engineId,
                    event.windowStart.withZone(dataModel.timeZone).toString("MMddyy"),
                    event.windowStart.withZone(dataModel.timeZone).toString("HHmmss"),
                    ReportFormatter.INSTANCE.formatLargeDistance(event.heading, event.getEventFlags()),
                    ReportFormatter.INSTANCE.formatTotalEngineHours(event.totalDuration, event.getEventFlags())
                )
            )
            output.append(fieldSeparator)
            appendCount(lineCheck)
            output.append(lineTerminator)
            count += lineCheck
        }
        return count
    }

    /**
     * Writes every event for which isPowerOnOrOff is true. Distance and engine hours are always
     * formatted with a false flag, while the coordinates use the event's own flags.
     */
    private fun writePowerUpDown(): Int {
        appendFields(arrayOf("CMV Engine Power-Up and Shut Down Activity:"))
        var count = 0
        // Copy of the asset list, indexed by ordinal minus one to fetch the asset whose name is
        // written.
        val staffs = ArrayList(dataModel.assets!!)
        for (event in dataModel.eventList!!) {
            if (event.eventType.isPowerOnOrOff()) {
                // This get has no default, so an unknown assetRef yields null rather than 1.
                val assetSeq = assetIndexById.get(event.assetRef)
                // A missing asset gives index -1, so staff is null and the name field is written
                // blank instead of throwing.
                val staff = staffs.getOrNull(assetSeq?.minus(1) ?: -1)
                val lineCheck = writeRecord(
                    arrayOf(
                        ReportFormatter.INSTANCE.formatHexLong(event.assignedVehicleId),
                        event.eventType.code.toString(),
                        event.windowStart.withZone(dataModel.timeZone).toString("MMddyy"),
                        event.windowStart.withZone(dataModel.timeZone).toString("HHmmss"),
                        ReportFormatter.INSTANCE.formatLargeDistance(event.heading, false),
                        ReportFormatter.INSTANCE.formatTotalEngineHours(event.totalDuration, false),
                        ReportFormatter.INSTANCE.formatValueOrCode(event.latitude, event.getEventFlags()),
                        ReportFormatter.INSTANCE.formatValueOrCode(event.longitude, event.getEventFlags()),
                        ReportFormatter.INSTANCE.truncateToTen(staff?.name),
                        event.engineSerial,
                        ReportFormatter.INSTANCE.truncateToThirtyTwo(event.vehicleVin),
                        ReportFormatter.INSTANCE.truncateToForty(event.statusText)
                    )
                )
                output.append(fieldSeparator)
                appendCount(lineCheck)
                output.append(lineTerminator)
                count += lineCheck
            }
        }
        return count
    }

    /**
     * Writes rows from previousEvents. For each row, distance and engine time are measured against
     * a power-on anchor found at the same or an older position in the newest-first list.
     */
    private fun writeUnidentifiedProfiles(): Int {
        appendFields(arrayOf("Unidentified Driver Profile Records:"))

        var count = 0
        // Kept across loop iterations. Once found, it is reused for later rows and not searched
        // for again until it is cleared.
        var anchorEvent: IDriverHistory? = null

        val eventCount = dataModel.previousEvents!!.size
        for (index in 0..<eventCount) {
            val event = dataModel.previousEvents[index]
            // Qualifying rows are non-Remark type 1, type 2, or power on/off events. Unlike
            // writeEventList, type 3 is excluded and epoch-time events are not skipped.
            if (event.eventType.type == 1 && event.eventType != EventType.Remark || event.eventType.type == 2 || event.eventType.isPowerOnOrOff()) {
                // Look ahead from this event for the nearest power-on event
                var pos = index
                // The scan starts at index itself, so a PowerOn row finds itself as the anchor.
                while (anchorEvent == null && pos < eventCount) {
                    val candidate = dataModel.previousEvents[pos++]
                    if (candidate.eventType == EventType.PowerOn || candidate.eventType == EventType.PowerOnRP) {
                        anchorEvent = candidate
                    }
                }
                // A PowerOn or PowerOnRP row clears the anchor. Its own deltas therefore stay
                // zero, and the next qualifying row searches again.
                anchorEvent = if (event.eventType == EventType.PowerOn || event.eventType == EventType.PowerOnRP) {
                    null
                } else {
                    anchorEvent
                }

                var cumTime = Duration.ZERO
                var travelDistance = 0.0
                if (anchorEvent != null) {
                    // The delta is current minus anchor. Heading 1520.5 against an anchor of
                    // 1500.0 gives 20.5, and totalDuration follows the same rule.
                    travelDistance = event.heading - anchorEvent!!.heading
                    cumTime = event.totalDuration.minus(anchorEvent!!.totalDuration)
                }

                val assetSeq = assetIndexById.get(event.assetRef, 1)

                val lineCheck = writeRecord(
                    arrayOf(
                        ReportFormatter.INSTANCE.formatHexLong(event.assignedVehicleId),
                        event.recordStatus.code.toString(),
                        event.recordOrigin.code.toString(),
                        event.eventType.type.toString(),
                        event.eventType.code.toString(),
                        event.windowStart.withZone(dataModel.timeZone).toString("MMddyy"),
                        event.windowStart.withZone(dataModel.timeZone).toString("HHmmss"),
                        ReportFormatter.INSTANCE.formatDistance(travelDistance, false),
                        ReportFormatter.INSTANCE.formatEngineHours(cumTime, false),
                        ReportFormatter.INSTANCE.formatValueOrCode(event.latitude, false),
                        ReportFormatter.INSTANCE.formatValueOrCode(event.longitude, false),
                        ReportFormatter.INSTANCE.formatCappedHours(event.elevation),
                        assetSeq.toString(),
                        ReportFormatter.INSTANCE.formatBinaryFlag(event.isDriving),
                        ReportFormatter.INSTANCE.formatEFlag(event.priority)
                    )
                )
                output.append(fieldSeparator)
                appendCount(lineCheck)
                output.append(lineTerminator)
                count += lineCheck
            }
        }
        return count
    }

    /**
     * Appends the line's check value through toUpperHexByte.
     */
    private fun appendCount(count: Int) {
        output.append(ReportFormatter.INSTANCE.toUpperHexByte(count))
    }

    /**
     * Writes the title line, then the checksumWord of the summed line check values in toHexShort
     * form, then the terminator.
     */
    private fun writeEndOfFile(count: Int) {
        appendFields(arrayOf("End of File:"))
        output.append(ReportFormatter.INSTANCE.toHexShort(counter.checksumWord(count)))
        output.append(lineTerminator)
    }

    /**
     * Used for section titles. Fields are comma-escaped but not passed through stripDiacritics,
     * and they add nothing to any checksum.
     */
    private fun appendFields(fields: Array<String>) {
        for (index in fields.indices) {
            if (index != 0) {
                output.append(fieldSeparator)
            }
            output.append(escapeDelimiter(fields[index]))
        }
        output.append(lineTerminator)
    }

    /**
     * Null fields are written as empty. Each value is escaped and then stripped, and the checksum
     * is taken over exactly that text. Separators and the trailing check value are not included,
     * and the summed word checksums are reduced by checksumByte.
     */
    private fun writeRecord(fields: Array<String?>): Int {
        var counter = 0
        for (index in fields.indices) {
            if (index != 0) {
                output.append(fieldSeparator)
            }
            val value = stripDiacritics(escapeDelimiter(fields[index]))
            output.append(value)
            counter += this.counter.wordChecksum(value)
        }
        return this.counter.checksumByte(counter)
    }

    /**
     * Replaces every comma so a value can never add a field. Null becomes "".
     */
    private fun escapeDelimiter(input: String?): String {
        return input?.replace(fieldSeparator, ";") ?: ""
    }

    /**
     * NFD decomposition splits letters such as "é" into a base letter and a combining mark, and
     * the regex removes the marks, so "José" becomes "Jose". Letters that do not decompose are
     * handled by the table below, so "Łódź" becomes "Łodz" and then "Lodz".
     */
    private fun stripDiacritics(input: String): String {
        val normalized = Normalizer.normalize(input, Normalizer.Form.NFD)
        val withoutAccents = normalized.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")

        val replacements = mapOf(
            "\u00F8" to "o",   // ø
            "\u00D8" to "O",   // Ø
            "\u0153" to "oe",  // œ
            "\u0152" to "OE",  // Œ
            "\u00E6" to "ae",  // æ
            "\u00C6" to "AE",  // Æ
            "\u0142" to "l",   // ł
            "\u0141" to "L",   // Ł
            "\u00DF" to "ss"   // ß
        )

        var result = withoutAccents
        for ((original, replacement) in replacements) {
            result = result.replace(original, replacement)
        }

        return result
    }

    /**
     * Sorts in descending order, because each comparison compares b to a. Ties on windowStart fall
     * back to eventTime, then to eventType's own ordering, both also descending.
     */
    private object HistoryComparator : Comparator<IDriverHistory> {
        override fun compare(a: IDriverHistory, b: IDriverHistory): Int {
            return compareHistories(a, b)
        }

        private fun compareHistories(a: IDriverHistory, b: IDriverHistory): Int {
            val timestampComparison = b.windowStart.compareTo(a.windowStart)
            if (timestampComparison != 0) return timestampComparison

            val eventTimeComparison = b.eventTime.compareTo(a.eventTime)
            if (eventTimeComparison != 0) return eventTimeComparison

            val eventPriorityComparison = b.eventType.compareTo(a.eventType)
            return eventPriorityComparison
        }
    }
}
