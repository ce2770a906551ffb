/*
 * Maps driver status records between cursor rows and content values, and runs the insert and
 * delete operations on their content provider table. Reading goes through a builder and fails on
 * missing required values. Writing stores times and durations as millisecond longs, enum values by
 * name and booleans as flags. Saving can also trim one user's history, with the insert and the
 * optional delete sent together in one batch. The row id taken from that insert is what
 * deleteBatch later matches on.
 */
package com.solnonia.vtlib.provider.dao

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.content.OperationApplicationException
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.util.Log
import com.solnonia.hos.model.IModel
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.GpsSource
import com.solnonia.vtlib.model.impl.DriverStatus
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.util.EnumParser
import org.joda.time.DateTime

/**
 * The DAO is typed on IModel, but both overrides cast to DriverStatus, so handing them any other
 * model fails with a ClassCastException.
 */
class DriverStatusDbHelper(context: Context) : ModelContentDao<IModel>(
    context, ProviderContract.DriverStatusContract.getUri(),
    ProviderContract.DriverStatusContract.getColumns() as Set<String>
) {
    private val logTag = javaClass.simpleName

    override fun toContentValues(model: IModel) = toContentValues(model as DriverStatus)


    override fun fromCursor(cursor: Cursor): IModel {
        return readDriverStatus(cursor)
    }

    /**
     * Fields split into two groups. Fields the builder needs (event type and the four gain-time
     * values) throw a RuntimeException when the column is null. Optional ones pass null through
     * the OrNull helpers.
     */
    fun readDriverStatus(cursor: Cursor): DriverStatus {

        val bldr = DriverStatus.Builder()

        bldr.setId(cursor.getLong(cursor.getColumnIndex("_id")))
        bldr.setAccountServerId(cursor.getLong(cursor.getColumnIndex("account_server_id")))

        bldr.setAssetId(getLongOrNull(cursor, "asset_id"))
        bldr.setAvailableBreak(getDurationOrNull(cursor, "available_break"))
        bldr.setAvailableCycle(getDurationOrNull(cursor, "available_cycle"))
        bldr.setAvailableDrive(getDurationOrNull(cursor, "available_drive"))
        bldr.setAvailableShift(getDurationOrNull(cursor, "available_shift"))
        bldr.setEngineHours(getDurationOrNull(cursor, "engine_hours"))
        bldr.setEventTime(getDateTime(cursor, "event_time"))
        val eventTypeIdx = cursor.getColumnIndex("event_type")

        // An event type name that doesn't parse falls back to null, the default passed here. The
        // required check below then rejects it exactly as it would a null column.
        val eventType = if (!cursor.isNull(eventTypeIdx)) {

            EnumParser.valueOfOrDefault(EventType::class.java, cursor.getString(eventTypeIdx), null)

        } else {
            null
        }
        bldr.setEventType(
            eventType ?: throw RuntimeException("eventType must be non null")
        )


        bldr.setFuelLevel(getIntOrNull(cursor, "fuel_level"))
        bldr.setGainTimeHowMuch(
                getDurationOrNull(cursor, "gain_time_how_much")
                        ?: throw RuntimeException("gainTimeHowMuch must be non null")
        )

        bldr.setGainTimeHowMuchNextDay(
                getDurationOrNull(cursor, "gain_time_how_much_next_day")
                        ?: throw RuntimeException("eventType must be non null")
        )

        bldr.setGainTimeWhen(
                getDateTimeOrNull(cursor, "gain_time_when")
                        ?: throw RuntimeException("gainTimeWhen must be non null")
        )

        bldr.setGainTimeWhich(
                getStringOrNull(cursor, "gain_time_which")
                        ?: throw RuntimeException("gainTimeWhich must be non null")
        )
        val gpsSourceIdx = cursor.getColumnIndex("gps_source")
        // Unlike the event type, an unknown or null GPS source is simply stored as null on the
        // builder, and reading continues.
        val gpsSource = if (!cursor.isNull(gpsSourceIdx)) {
            EnumParser.valueOfOrDefault(GpsSource::class.java, cursor.getString(gpsSourceIdx), null)
        } else {
            null
        }
        bldr.setGpsSource(gpsSource)
        bldr.setHeading(cursor.getInt(cursor.getColumnIndex("heading")))
        bldr.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")))
        bldr.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")))
        bldr.setLocation(getStringOrNull(cursor, "location"))
        bldr.setMobileOSVersion(getStringOrNull(cursor, "mobile_os_version"))
        bldr.setNextViolation(getStringOrNull(cursor, "next_violation"))
        bldr.setNextViolationTimestamp(getDateTimeOrNull(cursor, "next_violation_timestamp"))
        bldr.setOdometerKm(cursor.getDouble(cursor.getColumnIndex("odometer_km")))
        bldr.setSoftwareVersion(getStringOrNull(cursor, "software_version"))
        bldr.setSpeedKph(cursor.getDouble(cursor.getColumnIndex("speed_kph")))
        bldr.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")))
        // Booleans are written as true/false in toContentValues, which SQLite keeps as 1/0. Any
        // value other than 1 reads back as false.
        bldr.setVbusConnected(cursor.getInt(cursor.getColumnIndex("vbus_connected")) == 1)
        bldr.setVehiclePowerOn(cursor.getInt(cursor.getColumnIndex("vehicle_power_on")) == 1)
        return bldr.build()
    }


    /**
     * This mirrors readDriverStatus column for column. Required values go straight to put;
     * nullable ones go through putValue.
     */
    fun toContentValues(m: DriverStatus): ContentValues {
        val cv = commonValues(m)

        cv.put("account_server_id", m.accountServerId)
        putValue(cv, "asset_id", m.assetId)
        putValue(cv, "available_break", m.availableBreak?.millis)
        putValue(cv, "available_cycle", m.availableCycle?.millis)
        putValue(cv, "available_drive", m.availableDrive?.millis)
        putValue(cv, "available_shift", m.availableShift?.millis)
        putValue(cv, "engine_hours", m.engineHours?.millis)
        cv.put("event_time", m.eventTime.millis)
        // The enum is stored by its name, which is the string readDriverStatus parses back with
        // EnumParser.
        putValue(cv, "event_type", m.eventType.name)
        putValue(cv, "fuel_level", m.fuelLevel)

        cv.put("gain_time_how_much", m.gainTimeHowMuch.millis)
        cv.put("gain_time_how_much_next_day", m.gainTimeHowMuchNextDay.millis)
        cv.put("gain_time_when", m.gainTimeWhen.millis)
        cv.put("gain_time_which", m.gainTimeWhich)
        putValue(cv, "gps_source", m.gpsSource?.name)
        cv.put("heading", m.heading)
        cv.put("latitude", m.latitude)
        cv.put("longitude", m.longitude)
        putValue(cv, "location", m.location)
        putValue(cv, "mobile_os_version", m.mobileOSVersion)
        putValue(cv, "next_violation", m.nextViolation)
        putValue(cv, "next_violation_timestamp", m.nextViolationTimestamp?.millis)
        cv.put("odometer_km", m.odometerKm)
        putValue(cv, "software_version", m.softwareVersion)
        cv.put("speed_kph", m.speedKph)
        cv.put("user_id", m.userServerId)
        cv.put("vbus_connected", m.isVbusConnected)
        cv.put("vehicle_power_on", m.isVehiclePowerOn)
        return cv
    }

    /**
     * This inserts the status and, if the user already has more rows than limit, deletes that
     * user's row with the earliest event_time in the same batch. It returns the new row's URI, or
     * null when the batch fails.
     */
    fun saveWithLimit(driverStatus: DriverStatus, limit: Int): Uri? {
        val cpo = ArrayList<ContentProviderOperation>()

        addInsertOperation(cpo, driverStatus)

        // The count is read before the batch runs, so it doesn't include the row being inserted.
        // Each call removes at most one old row, however far over the limit the user is.
        if (countForUser(driverStatus.userServerId) > limit) {
            oldestEventId(driverStatus.userServerId)?.let {
                cpo.add(
                    ContentProviderOperation
                        .newDelete(uri)
                        .withSelection("_id = ?",
                            arrayOf(it.toInt().toString()))
                        .build()
                )
            }

        }

        // If either exception is caught, the method returns null and leaves driverStatus.id
        // unchanged.
        try {
            val results = contentResolver.applyBatch(ProviderContract.instance.authority, cpo)

            // The insert was added first, so result 0 belongs to it. The last path segment of its
            // URI is the new row id, which is stored as id, or 0 when no URI came back.
            val firstUri = results.getOrNull(0)?.uri
            driverStatus.id = firstUri?.lastPathSegment?.toLong() ?: 0

            return firstUri
        } catch (e: RemoteException) {
            Log.e(logTag, "Error applying batch", e)
        } catch (e: OperationApplicationException) {
            Log.e(logTag, "Error applying batch", e)
        }
        return null
    }

    /**
     * This returns 0 when the provider gives back no cursor or an empty one.
     */
    private fun countForUser(userId: Long): Int {
        return contentResolver.query(
            uri,
            arrayOf("count(*) as count"),
            "user_id = ?",
            arrayOf(userId.toString()),
            null
        )?.use { c ->
            if (c.moveToFirst()) c.getInt(0) else 0
        } ?: 0
    }

    /**
     * The LIMIT clause rides on the sort-order argument, so the provider has to pass that string
     * through to SQL unchanged. It returns null when the user has no rows.
     */
    private fun oldestEventId(
        userId: Long
    ): Int? {
        contentResolver.query(
            uri,
            arrayOf("_id"),
            "user_id = ?",
            arrayOf(userId.toString()),
            "event_time ASC LIMIT 1"
        )?.use { c ->
            if (c.moveToFirst()) {
                return c.getInt(0)
            }
        }
        return null
    }

    /**
     * Rows come back newest first, with the row cap added to the sort order. Each model from
     * queryList is cast to DriverStatus.
     */
    fun loadRecent(userId: Long, limit: Int): List<DriverStatus> {
        return queryList(
            contentResolver.query(
                uri,
                null,
                "user_id == ?", arrayOf(userId.toString()),
                "event_time DESC limit $limit"
            )
        ).map { it as DriverStatus }
    }

    //gibt die anzahl der gelöschten statuse zurück
    fun deleteBatch(batch: List<DriverStatus>): Int {
        // An empty list returns early, because otherwise the builder below would produce "_id in
        // (?)" with no argument to bind.
        if (batch.isEmpty()) {
            return 0
        }

        // Splitting into chunks of 500 keeps each statement's bound arguments under SQLite's
        // long-standing default limit of 999 host parameters. For example, 1,200 statuses run
        // three deletes of 500, 500 and 200, and sumBy adds up their counts.
        return batch.chunked(500)
            .sumBy { fiveHundredBatch ->
                val inParams = StringBuilder().append("_id").append(" in (?")
                // The loop starts at 1 because the first "?" is already in place. A chunk of 3
                // gives "_id in (?,?,?)".
                for (i in 1 until fiveHundredBatch.size)
                    inParams.append(",?")

                inParams.append(")")

                // Rows are matched by _id against each status's id, which saveWithLimit
                // fills from the inserted row's URI, so a status that was never saved here carries
                // 0 and matches nothing.
                contentResolver.delete(
                    ProviderContract.DriverStatusContract.getUri(),
                    inParams.toString(),
                    fiveHundredBatch.map { it.id.toString() }.toTypedArray()
                )
            }
    }

    fun deleteDriverStatuses(userId: Long): Int = deleteByUserId(userId)

    fun deleteOlderThan(dateTime: DateTime?, userId: Long): Int {
        // A null date deletes nothing and skips the provider call. Otherwise the method removes
        // the user's rows whose event_time in millis is strictly earlier.
        return if (dateTime != null) {

            contentResolver.delete(
                ProviderContract.DriverStatusContract.getUri(),
                "event_time < ? AND user_id = ?",
                arrayOf(dateTime.millis.toString(), userId.toString())
            )
        } else {
            0
        }
    }
}
