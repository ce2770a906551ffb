/*
 * Maps driver history events between cursor rows and IDriverHistory objects and runs the event
 * queries on that table. fromCursor replaces NULL or unparsed columns with fixed defaults.
 * toContentValues writes values back, storing a zero asset id and a NaN coordinate as NULL. Every
 * query excludes rows whose rest_state is DELETING or whose deleted_at is set. Each builds a WHERE
 * clause from pieces joined with "and" and binds values through positional arguments in the same
 * order as the "?" marks. All but countEvents hand the cursor to queryList or queryFirst.
 */
package com.solnonia.vtlib.provider.dao;

import kotlin.jvm.internal.Intrinsics;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.util.EnumParser;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class DriverHistoryProvider extends ModelContentDao {
    public DriverHistoryProvider(Context context) {
        super(context,
                ProviderContract.DriverHistoryContract.getUri(),
                ProviderContract.DriverHistoryContract.getColumns());
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    public IDriverHistory fromCursor(Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");

        // Common fields are read first. Every column after that is specific to history rows.
        IDriverHistory history = new DriverHistory();
        readCommonFields(cursor, history);
        history.setAutoEventEndTimestamp(getDateTimeOrNull(cursor, "auto_event_end_timestamp"));
        Long assetId = getLongOrNull(cursor, "asset_id");
        // A NULL asset_id reads as 0, and toContentValues writes 0 back as NULL, so the two forms
        // round-trip.
        history.setVehicleAssetId(assetId != null ? assetId.longValue() : 0L);
        history.setCertificationCount(cursor.getInt(cursor.getColumnIndex("certification_count")));
        history.setCertificationDate(getLocalDateOrNull(cursor, "certification_date"));
        history.setCoDriverUserIds(getLongListOrEmpty(cursor, "co_driver_user_ids"));
        history.setCoDriverUsernames(getStringListOrEmpty(cursor, "co_driver_usernames"));
        history.setDataCheck(cursor.getInt(cursor.getColumnIndex("data_check")));
        // Flags stored as integers read true for any non-zero value. This also covers the Boolean
        // values that toContentValues puts for this column and malfunction_indicator.
        history.setDiagnosticIndicator(cursor.getInt(cursor.getColumnIndex("diagnostic_indicator")) != 0);
        history.setDistanceLastGpsKm(cursor.getDouble(cursor.getColumnIndex("distance_last_gps_km")));
        String editReasonCode = getStringOrNull(cursor, "edit_reason_code");
        // A NULL edit reason becomes an empty string, and engine hours below become a zero-length
        // Duration, so neither field is null after a read.
        history.setEditReason(editReasonCode == null ? "" : editReasonCode);
        Duration engineHours = getDurationOrNull(cursor, "engine_hours");
        history.setEngineHours(engineHours == null ? new Duration(0L) : engineHours);
        history.setEventSequenceIdentifier(getLongOrNull(cursor, "event_sequence_identifier"));
        history.setEventTime(getDateTime(cursor, "event_time"));
        String eventType = cursor.getString(cursor.getColumnIndex("event_type"));
        // Throws if event_type is NULL.
        Intrinsics.checkExpressionValueIsNotNull(eventType, "cursor.getString(cursor.\u2026story.COLUMN_EVENT_TYPE))");
        // EventType.valueOf throws IllegalArgumentException on a name that is not in the enum.
        // This is stricter than the lenient parsing used for the other enum columns.
        history.setEventType(EventType.valueOf(eventType));
        int stateIndex = cursor.getColumnIndex("state");
        // State and GPS source get no default: a NULL or unparsed value stays null.
        history.setState((State) (!cursor.isNull(stateIndex)
                ? EnumParser.valueOfOrDefault(State.class, cursor.getString(stateIndex), null) : null));
        int gpsSourceIndex = cursor.getColumnIndex("gps_source");
        history.setGpsSource((GpsSource) (!cursor.isNull(gpsSourceIndex)
                ? EnumParser.valueOfOrDefault(GpsSource.class, cursor.getString(gpsSourceIndex), null) : null));
        String location = cursor.getString(cursor.getColumnIndex("location"));
        Intrinsics.checkExpressionValueIsNotNull(location, "cursor.getString(cursor.\u2026History.COLUMN_LOCATION))");
        history.setLocation(location);
        Double latitude = getDoubleOrNull(cursor, "latitude");
        // NULL coordinates read as 0.0. Since toContentValues stores NaN as NULL, a NaN latitude
        // or longitude comes back as 0.0 after a round trip.
        history.setLatitude(latitude != null ? latitude.doubleValue() : 0.0d);
        Double longitude = getDoubleOrNull(cursor, "longitude");
        history.setLongitude(longitude != null ? longitude.doubleValue() : 0.0d);
        history.setMalfunctionIndicator(cursor.getInt(cursor.getColumnIndex("malfunction_indicator")) != 0);
        String note = cursor.getString(cursor.getColumnIndex("note"));
        Intrinsics.checkExpressionValueIsNotNull(note, "cursor.getString(cursor.\u2026iverHistory.COLUMN_NOTE))");
        history.setNote(note);
        history.setOdometerKm(cursor.getDouble(cursor.getColumnIndex("odometer_km")));
        int odometerSourceIndex = cursor.getColumnIndex("odometer_source");
        history.setOdometerSource((OdometerSource) (!cursor.isNull(odometerSourceIndex)
                ? EnumParser.valueOfOrDefault(OdometerSource.class, cursor.getString(odometerSourceIndex), null) : null));
        int recordOriginIndex = cursor.getColumnIndex("record_origin");
        RecordOrigin recordOrigin = (RecordOrigin) (!cursor.isNull(recordOriginIndex)
                ? EnumParser.valueOfOrDefault(RecordOrigin.class, cursor.getString(recordOriginIndex), null) : null);
        // Missing or unparsed origin, status and regulation mode default to Driver, Active and
        // AOBRD, so these three fields are never null after a read.
        history.setRecordOrigin(recordOrigin == null ? RecordOrigin.Driver : recordOrigin);
        int recordStatusIndex = cursor.getColumnIndex("record_status");
        RecordStatus recordStatus = (RecordStatus) (!cursor.isNull(recordStatusIndex)
                ? EnumParser.valueOfOrDefault(RecordStatus.class, cursor.getString(recordStatusIndex), null) : null);
        history.setRecordStatus(recordStatus == null ? RecordStatus.Active : recordStatus);
        int regulationModeIndex = cursor.getColumnIndex("regulation_mode");
        RegulationMode regulationMode = (RegulationMode) (!cursor.isNull(regulationModeIndex)
                ? EnumParser.valueOfOrDefault(RegulationMode.class, cursor.getString(regulationModeIndex), null) : null);
        history.setRegulationMode(regulationMode == null ? RegulationMode.AOBRD : regulationMode);
        history.setRelatedUuid(getUuidOrNull(cursor, "related_uuid"));
        history.setShippingDocsManifestNo(cursor.getString(cursor.getColumnIndex("shipping_docs_manifest_no")));
        history.setSpeedKph(cursor.getDouble(cursor.getColumnIndex("speed_kph")));
        history.setTrailerNumbers(cursor.getString(cursor.getColumnIndex("trailer_numbers")));
        history.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));
        String username = cursor.getString(cursor.getColumnIndex("username"));
        Intrinsics.checkExpressionValueIsNotNull(username, "cursor.getString(cursor.\u2026History.COLUMN_USERNAME))");
        history.setUsername(username);
        String vin = cursor.getString(cursor.getColumnIndex("vin"));
        Intrinsics.checkExpressionValueIsNotNull(vin, "cursor.getString(cursor.\u2026riverHistory.COLUMN_VIN))");
        history.setVin(vin);
        history.setUseCycleReset(cursor.getInt(cursor.getColumnIndex("use_cycle_reset")) != 0);
        Long changeRequestedBy = getLongOrNull(cursor, "change_requested_by");
        // A NULL change_requested_by reads as 0. toContentValues writes that 0 back as a value,
        // not as NULL.
        history.setChangeRequestedBy(changeRequestedBy != null ? changeRequestedBy.longValue() : 0L);
        history.setChangeRequestedByName(getStringOrNull(cursor, "change_requested_by_name"));
        history.setDeletedAt(getDateTimeOrNull(cursor, "deleted_at"));
        // driver_edit falls back to false when no value can be read.
        history.setDriverEdit(getBoolean(cursor, "driver_edit", false));
        history.setUuid(getUuidOrNull(cursor, "uuid"));
        history.setValidBeginTime(getDateTime(cursor, "valid_begin_time"));
        history.setValidEndTime(getDateTimeOrNull(cursor, "valid_end_time"));
        // Adds the ids into the list that the new DriverHistory already holds, instead of
        // replacing that list.
        history.getRejectedByUserServerIds().addAll((Collection) getLongListOrEmpty(cursor, "rejected_by_user_server_ids"));
        return history;
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return toContentValues((IDriverHistory)model);
    }

    public ContentValues toContentValues(IDriverHistory model) {
        Intrinsics.checkParameterIsNotNull(model, "model");

        ContentValues values = commonValues(model);
        putValue(values, "auto_event_end_timestamp", model.getAutoEventEndTimestamp());
        // A zero asset id is passed as null, so the column stays NULL for events without a
        // vehicle.
        putValue(values, "asset_id", model.getVehicleAssetId() != 0L ? Long.valueOf(model.getVehicleAssetId()) : null);
        values.put("certification_count", Integer.valueOf(model.getCertificationCount()));
        putValue(values, "certification_date", model.getCertificationDate());
        // joinToString uses "," with no prefix, no postfix and no limit. For example, [7, 12]
        // becomes "7,12", and an empty list becomes "".
        values.put("co_driver_user_ids", kotlin.collections.CollectionsKt.joinToString(model.getCoDriverUserIds(), ",", "", "", -1, "...", null));
        values.put("co_driver_usernames", kotlin.collections.CollectionsKt.joinToString(model.getCoDriverUsernames(), ",", "", "", -1, "...", null));
        values.put("data_check", Integer.valueOf(model.getDataCheck()));
        values.put("diagnostic_indicator", Boolean.valueOf(model.isDiagnosticIndicator()));
        values.put("distance_last_gps_km", Double.valueOf(model.getDistanceLastGpsKm()));
        values.put("edit_reason_code", model.getEditReason());
        putValue(values, "engine_hours", model.getEngineHours());
        putValue(values, "event_sequence_identifier", model.getEventSequenceIdentifier());
        // Event time is stored as epoch milliseconds, the same unit the range queries bind as text
        // arguments.
        values.put("event_time", Long.valueOf(model.getEventTime().getMillis()));
        // The event type, origin, status and regulation mode must be non-null here, or name()
        // throws.
        values.put("event_type", model.getEventType().name());
        putValue(values, "state", model.getState());
        putValue(values, "gps_source", model.getGpsSource());
        values.put("location", model.getLocation());
        // NaN cannot be stored as a number, so it is written as NULL. This applies to both
        // coordinates.
        if (Double.isNaN(model.getLatitude())) {
            values.putNull("latitude");
        } else {
            values.put("latitude", Double.valueOf(model.getLatitude()));
        }
        if (Double.isNaN(model.getLongitude())) {
            values.putNull("longitude");
        } else {
            values.put("longitude", Double.valueOf(model.getLongitude()));
        }
        values.put("malfunction_indicator", Boolean.valueOf(model.isMalfunctionIndicator()));
        values.put("note", model.getNote());
        values.put("odometer_km", Double.valueOf(model.getOdometerKm()));
        putValue(values, "odometer_source", model.getOdometerSource());
        values.put("record_origin", model.getRecordOrigin().name());
        values.put("record_status", model.getRecordStatus().name());
        values.put("regulation_mode", model.getRegulationMode().name());
        putValue(values, "related_uuid", model.getRelatedUuid());
        values.put("shipping_docs_manifest_no", model.getShippingDocsManifestNo());
        values.put("speed_kph", Double.valueOf(model.getSpeedKph()));
        values.put("trailer_numbers", model.getTrailerNumbers());
        values.put("user_id", Long.valueOf(model.getUserServerId()));
        values.put("username", model.getUsername());
        values.put("vin", model.getVin());
        // use_cycle_reset and driver_edit are written as 1 or 0. fromCursor reads both back as
        // booleans.
        values.put("use_cycle_reset", Integer.valueOf(model.isUseCycleReset() ? 1 : 0));
        putValue(values, "change_requested_by", Long.valueOf(model.getChangeRequestedBy()));
        putValue(values, "change_requested_by_name", model.getChangeRequestedByName());
        putValue(values, "deleted_at", model.getDeletedAt());
        values.put("driver_edit", Integer.valueOf(model.isDriverEdit() ? 1 : 0));
        putValue(values, "uuid", model.getUuid());
        values.put("valid_begin_time", Long.valueOf(model.getValidBeginTime().getMillis()));
        putValue(values, "valid_end_time", model.getValidEndTime());
        // Stored as a bare comma list. The queries wrap it in commas before matching a single id.
        values.put("rejected_by_user_server_ids", kotlin.collections.CollectionsKt.joinToString(model.getRejectedByUserServerIds(), ",", "", "", -1, "...", null));
        return values;
    }

    @Override
    public List<IDriverHistory> queryByUserId(long userId) {
        // Returns every event type and record status for the user, including superseded versions.
        // Only DELETING and soft-deleted rows are left out.
        String selection = "rest_state!=? AND user_id==? AND deleted_at is null";
        String[] selectionArgs = new String[]{RestState.DELETING.name(), String.valueOf(userId)};
        return this.queryList(this.getContentResolver().query(ProviderContract.DriverHistoryContract.getUri(), null, selection, selectionArgs, null));
    }

    public static List getEventsForAsset$default(DriverHistoryProvider provider, long assetId, long userId, long driverId, DateTime startDate, DateTime endDate, int mask, Object marker) {
        // Bit 8 of mask clears startDate and bit 16 clears endDate. For example, mask 24 drops
        // both bounds, so every matching event is returned.
        if ((mask & 8) != 0) {
            startDate = (DateTime)null;
        }

        if ((mask & 16) != 0) {
            endDate = (DateTime)null;
        }

        return provider.getEventsForAsset(assetId, userId, driverId, startDate, endDate);
    }

    /** The same bridge under the name UnidentifiedDrivingCheck calls. */
    public static List getDriverHistories(DriverHistoryProvider provider, long assetId, long userId, long driverId, DateTime startDate, DateTime endDate, int mask, Object marker) {
        return getEventsForAsset$default(provider, assetId, userId, driverId, startDate, endDate, mask, marker);
    }

    public final List<IDriverHistory> getEventsForAsset(long assetId, long userId, long driverId, DateTime startDate, DateTime endDate) {
        // The two event types are written into the SQL text, while the other values are bound. The
        // five "?" marks bind in order: asset, record status, rest state, rejected-id pattern,
        // user. "valid_end_time is null" keeps only current versions of each event.
        String[] selections = new String[]{"asset_id==?", "deleted_at is null", "event_type in ('" + EventType.Driving + "','" + EventType.OnDuty + "')", "record_status==?", "rest_state!=?", "(',' || rejected_by_user_server_ids || ',') NOT LIKE ?", "user_id==?", "valid_end_time is null"};
        // The comma-joined list is wrapped in commas and matched on a whole id. For example,
        // driverId 3 does not match "13,30".
        String[] selectionArgs = new String[]{String.valueOf(assetId), RecordStatus.Active.name(), RestState.DELETING.name(), "%," + driverId + ",%", String.valueOf(userId)};
        // Each optional bound appends its condition and its argument together, so the "?" marks
        // and the arguments stay aligned. Both bounds are inclusive.
        if (startDate != null) {
            selections = kotlin.collections.ArraysKt.plus(selections, "event_time>=?");
            selectionArgs = kotlin.collections.ArraysKt.plus(selectionArgs, String.valueOf(startDate.getMillis()));
        }

        if (endDate != null) {
            selections = kotlin.collections.ArraysKt.plus(selections, "event_time<=?");
            selectionArgs = kotlin.collections.ArraysKt.plus(selectionArgs, String.valueOf(endDate.getMillis()));
        }

        ContentResolver contentResolver = this.getContentResolver();
        Uri uri = ProviderContract.DriverHistoryContract.getUri();
        String selection = TextUtils.join((CharSequence)" and ", (Object[])selections);
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        return this.queryList(cursor);
    }

    /**
     * Uses the same filter as getEventsForAsset with only a lower time bound, and counts rows
     * instead of loading them.
     */
    public final int countEvents(long assetId, long userId, long driverId, DateTime startDate) {
        String[] fields = new String[]{"asset_id==?", "deleted_at is null", "event_type in ('" + EventType.Driving + "','" + EventType.OnDuty + "')", "record_status==?", "rest_state!=?", "(',' || rejected_by_user_server_ids || ',') NOT LIKE ?", "user_id==?", "valid_end_time is null"};
        String where = TextUtils.join((CharSequence)" and ", (Object[])fields);
        String[] whereArgs = new String[]{String.valueOf(assetId), RecordStatus.Active.name(), RestState.DELETING.name(), "%,"+driverId+",%", String.valueOf(userId)};
        if (startDate != null) {
            where = where + " and event_time>=?";
            whereArgs = kotlin.collections.ArraysKt.plus(whereArgs, String.valueOf(startDate.getMillis()));
        }

        int count = 0;
        // count(*) yields a single row. If the resolver returns a null cursor, the result is 0.
        Cursor cursor = this.getContentResolver().query(this.getUri(), (String[])(new String[]{"count(*) as count"}), where, whereArgs, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }

        return count;
    }

    public final IDriverHistory getLatestActiveByUser(long userId) {
        String[] fields = new String[]{"record_status==?", "rest_state!=?", "user_id==?", "deleted_at is null"};
        String where = TextUtils.join((CharSequence)" and ", (Object[])fields);
        String[] whereArgs = new String[]{RecordStatus.Active.name(), RestState.DELETING.name(), String.valueOf(userId)};
        ContentResolver contentResolver = this.getContentResolver();
        Uri uri = ProviderContract.DriverHistoryContract.getUri();
        // LIMIT is appended inside the sort order string, so at most the newest active row by
        // event time is read.
        Cursor cursor = contentResolver.query(uri, null, where, whereArgs, "event_time DESC LIMIT 1");
        return (IDriverHistory) this.queryFirst(cursor);
    }

    public final IDriverHistory getLatestForAsset(long userId, long assetId) {
        // Covers only duty status event types and only current versions (valid_end_time is null)
        // for the user on that asset.
        String[] fields = new String[]{"event_type in ('" + EventType.OffDuty + "','" + EventType.Sleeper + "','" + EventType.Driving + "','" + EventType.OnDuty + "','" + EventType.WaitingAtSite + "')", "asset_id==?", "rest_state!=?", "user_id==?", "valid_end_time is null", "deleted_at is null"};
        String where = TextUtils.join((CharSequence)" and ", (Object[])fields);
        String[] whereArgs = new String[]{String.valueOf(assetId), RestState.DELETING.name(), String.valueOf(userId)};
        ContentResolver contentResolver = this.getContentResolver();
        Uri uri = ProviderContract.DriverHistoryContract.getUri();
        Cursor cursor = contentResolver.query(uri, null, where, whereArgs, "event_time DESC LIMIT 1");
        return (IDriverHistory) this.queryFirst(cursor);
    }

    public final IDriverHistory getByUserAndUuid(long userId, UUID uuid) {
        String[] fields = new String[]{"rest_state!=?", "user_id==?", "uuid==?", "deleted_at IS NULL"};
        String where = TextUtils.join((CharSequence)" and ", (Object[])fields);
        // String.valueOf turns a null uuid into the text "null" rather than throwing.
        String[] whereArgs = new String[]{RestState.DELETING.name(), String.valueOf(userId), String.valueOf(uuid)};
        ContentResolver contentResolver = this.getContentResolver();
        Uri uri = ProviderContract.DriverHistoryContract.getUri();
        // Several versions can share a uuid. Ordering by valid_begin_time descending picks the one
        // begun most recently.
        Cursor cursor = contentResolver.query(uri, null, where, whereArgs, "valid_begin_time DESC LIMIT 1");
        return (IDriverHistory)this.queryFirst(cursor);
    }

    public final List<IDriverHistory> getPendingChangeRequests(long userId) {
        String[] fields = new String[]{"record_status==?", "rest_state!=?", "user_id==?", "deleted_at IS NULL"};
        String where = TextUtils.join((CharSequence)" and ", (Object[])fields);
        String[] whereArgs = new String[]{RecordStatus.InactiveChangeRequested.name(), RestState.DELETING.name(), String.valueOf(userId)};
        ContentResolver contentResolver = this.getContentResolver();
        Uri uri = this.getUri();
        // Sorted by event time, then version start. For equal keys, rows with an end time come
        // before the open version, because "is null" is 0 for them. Those rows are then ordered by
        // end time.
        Cursor cursor = contentResolver.query(uri, null, where, whereArgs, "event_time ASC, valid_begin_time ASC, valid_end_time is null ASC, valid_end_time ASC");
        return this.queryList(cursor);
    }

    public final List<IDriverHistory> getEventsForAssets(List<Long> assetIds, long userId, DateTime start, DateTime end, long driverId) {
        Intrinsics.checkParameterIsNotNull(assetIds, "assetIds");
        Intrinsics.checkParameterIsNotNull(start, "start");
        Intrinsics.checkParameterIsNotNull(end, "end");
        // Asset ids are joined into the SQL text instead of being bound. An empty list gives "in
        // ()", which SQLite accepts and which matches no row. The time range is half open: start
        // is inclusive and end is exclusive.
        String[] fields = new String[]{"asset_id in (" + TextUtils.join((CharSequence)",", (Iterable)assetIds) + ")", "user_id==?", "rest_state!=?", "(',' || rejected_by_user_server_ids || ',') NOT LIKE ?", "event_time>=?", "event_time<?", "deleted_at is null"};
        String where = TextUtils.join((CharSequence)" and ", (Object[])fields);
        // Arguments follow the order of the "?" marks: user, rest state, rejected-id pattern,
        // start, end.
        String[] whereArgs = new String[]{String.valueOf(userId), RestState.DELETING.name(), "%,"+driverId+",%", String.valueOf(start.getMillis()), String.valueOf(end.getMillis())};
        ContentResolver contentResolver = this.getContentResolver();
        Uri uri = ProviderContract.DriverHistoryContract.getUri();
        Cursor cursor = contentResolver.query(uri, null, where, whereArgs, null);
        return this.queryList(cursor);
    }

    public final List<IDriverHistory> getEventsInRange(long assetId, DateTime start, DateTime end) {
        Intrinsics.checkParameterIsNotNull(start, "start");
        Intrinsics.checkParameterIsNotNull(end, "end");
        // Covers all users and every record status and version on the asset. The only filters are
        // the half-open time range, rest state and deleted_at.
        String[] fields = new String[]{"asset_id==?", "event_time>=?", "event_time<?", "rest_state!=?", "deleted_at is null"};
        String where = TextUtils.join((CharSequence)" and ", (Object[])fields);
        String[] whereArgs = new String[]{String.valueOf(assetId), String.valueOf(start.getMillis()), String.valueOf(end.getMillis()),  RestState.DELETING.name()};
        ContentResolver contentResolver = this.getContentResolver();
        Uri uri = this.getUri();
        // Grouping by user_id first keeps each driver's events together, in time and version
        // order.
        Cursor cursor = contentResolver.query(uri, null, where, whereArgs, "user_id ASC, event_time ASC, valid_begin_time ASC, valid_end_time is null ASC, valid_end_time ASC");
        return this.queryList(cursor);
    }

    public final IDriverHistory getLatestPowerEvent(long assetId) {
        // Picks the newest current power on or off event for the asset by event time, for any
        // user.
        String[] fields = new String[]{"event_type in ('" + EventType.PowerOff + "','" + EventType.PowerOffRP + "','" + EventType.PowerOn + "','" + EventType.PowerOnRP + "')", "asset_id==?", "rest_state!=?", "valid_end_time is null", "deleted_at is null"};
        String[] whereArgs = new String[]{String.valueOf(assetId), RestState.DELETING.name()};
        ContentResolver contentResolver = this.getContentResolver();
        Uri uri = this.getUri();
        Cursor cursor = contentResolver.query(uri, null, kotlin.collections.ArraysKt.joinToString(fields, " and ", "", "", -1, "...", null), whereArgs, "event_time DESC LIMIT 1");
        return (IDriverHistory) this.queryFirst(cursor);
    }

}
