/*
 * Maps ELD malfunction and diagnostic event rows between the content provider table and
 * EldMalfunction models, and answers questions about them by asset, event type and time.
 * cursorToMalfunction and malfunctionToValues are the two conversion directions, and the base DAO
 * reaches them through the fromCursor and toContentValues hooks. Each query method joins its
 * conditions with " and ", binds positional arguments, and hands the cursor to queryFirst or
 * queryList. Every query skips rows whose rest_state is DELETING. A row counts as open while
 * end_timestamp is NULL, and the VBUS methods open and close such rows.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.util.EnumParser;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


import org.joda.time.DateTime;

public final class EldMalfunctionDao extends ModelContentDao {

    public static final Companion Companion = new Companion();
    /**
     * Log and ErrorLogger tag for the VBUS connect and disconnect messages and for batch failures.
     */
    private static final String TAG = EldMalfunctionDao.class.getSimpleName();

    /**
     * Binds the base DAO to the malfunction table URI and column set, which its generic insert and
     * query helpers then use.
     */
    public EldMalfunctionDao(Context context) {
        super(context, ProviderContract.EldMalfunctionTable.getUri(), ProviderContract.EldMalfunctionTable.getColumns());
    }

    @Override
    public ContentValues toContentValues(IModel iModel) {
        return malfunctionToValues((EldMalfunction) iModel);
    }

    @Override
    public IModel fromCursor(Cursor cursor) {
        return cursorToMalfunction(cursor);
    }

    /**
     * Builds a model from the cursor's current row and substitutes a default wherever a nullable
     * column is empty, so callers never see a null rest state, description or event type.
     */
    public EldMalfunction cursorToMalfunction(Cursor cursor) {
        EldMalfunction.Builder builder = new EldMalfunction.Builder();
        builder.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        Long longOrNull = getLongOrNull(cursor, "server_id");
        // A NULL server_id, meaning the row has not yet been matched to a server record, becomes
        // 0.
        builder.setServerId(longOrNull != null ? longOrNull.longValue() : 0);
        builder.setLastChangedDate(getDateTime(cursor, "last_mod_date"));
        int columnIndex = cursor.getColumnIndex("rest_state");
        // A NULL column, or a name that EnumParser cannot match (it then returns the null
        // default), falls through to RestState.NONE below.
        RestState restState = (RestState) (!cursor.isNull(columnIndex) ? EnumParser.valueOfOrDefault(RestState.class, cursor.getString(columnIndex), null) : null);
        if (restState == null) {
            restState = RestState.NONE;
        }
        builder.setRestState(restState);
        Long longOrNull2 = getLongOrNull(cursor, "version_num");
        // A missing version number is read as 1 rather than 0.
        builder.setVersionNum(longOrNull2 != null ? longOrNull2.longValue() : 1);
        builder.setVehicleAssetId(cursor.getLong(cursor.getColumnIndex("asset_id")));
        builder.setBeginTimestamp(getDateTime(cursor, "begin_timestamp"));
        String stringOrNull = getStringOrNull(cursor, "description");
        if (stringOrNull == null) {
            stringOrNull = "";
        }
        builder.setDescription(stringOrNull);
        builder.setDriverHistoryUuid(getUuidOrNull(cursor, "driver_history_uuid"));
        // Unlike begin_timestamp, the end is nullable, and a null end marks an event that is still
        // open.
        builder.setEndTimestamp(getDateTimeOrNull(cursor, "end_timestamp"));
        columnIndex = cursor.getColumnIndex("event_type");
        // Same fallback pattern as rest_state: a NULL or unrecognised name yields null and is
        // replaced by OffDuty.
        EventType eventType = (EventType) (!cursor.isNull(columnIndex) ? EnumParser.valueOfOrDefault(EventType.class, cursor.getString(columnIndex), null) : null);
        if (eventType == null) {
            eventType = EventType.OffDuty;
        }
        builder.setEventType(eventType);
        builder.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));
        return builder.build();
    }

    /**
     * Starts from the shared columns that commonValues fills, then adds the malfunction fields;
     * timestamps are stored as epoch milliseconds, so the equality and range comparisons in the
     * queries below work on those numbers.
     */
    public ContentValues malfunctionToValues(EldMalfunction eldMalfunction) {
        ContentValues commonValues = commonValues((IModel) eldMalfunction);
        commonValues.put("asset_id", Long.valueOf(eldMalfunction.getVehicleAssetId()));
        commonValues.put("begin_timestamp", Long.valueOf(eldMalfunction.getBeginTimestamp().getMillis()));
        putValue(commonValues, "description", eldMalfunction.getDescription());
        putValue(commonValues, "driver_history_uuid", eldMalfunction.getDriverHistoryUUID());
        // putValue is given the possibly null end timestamp, which is how an open event keeps a
        // NULL end_timestamp.
        putValue(commonValues, "end_timestamp", eldMalfunction.getEndTimestamp());
        putValue(commonValues, "event_type", eldMalfunction.getEventType());
        commonValues.put("user_id", Long.valueOf(eldMalfunction.getUserServerId()));
        return commonValues;
    }

    /**
     * Matches on exact begin time in milliseconds, so a timestamp that differs by even 1 ms finds
     * nothing and returns null.
     */
    public final EldMalfunction findByAssetBeginAndType(long assetId, EventType eventType, DateTime timestamp) {
        String selection = TextUtils.join(" and ", new String[]{"asset_id==?", "begin_timestamp==?", "event_type==?", "rest_state!=?"});
        String[] selectionArgs = new String[]{String.valueOf(assetId), String.valueOf(timestamp.getMillis()), eventType.name(), RestState.DELETING.name()};
        return (EldMalfunction) queryFirst(getContentResolver().query(ProviderContract.EldMalfunctionTable.getUri(), null, selection, selectionArgs, ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder() + " LIMIT 1"));
    }

    /**
     * Returns events of one type that began at or after beginTimestamp and either ended before
     * endTimestamp or are still open, newest first; for a 10:00–12:00 range, an open row begun at
     * 10:30 matches, but a row begun at 09:30 does not, even though it overlaps.
     */
    public final List<EldMalfunction> findInRange(EventType eventType, DateTime beginTimestamp, DateTime endTimestamp, long assetId) {
        String selection = TextUtils.join(" and ", new String[]{"asset_id==?", "event_type==?", "begin_timestamp>=?", "(end_timestamp<? OR end_timestamp IS NULL)", "rest_state!=?"});
        String[] selectionArgs = new String[]{String.valueOf(assetId), eventType.name(), String.valueOf(beginTimestamp.getMillis()), String.valueOf(endTimestamp.getMillis()), RestState.DELETING.name()};
        return queryList(getContentResolver().query(ProviderContract.EldMalfunctionTable.getUri(), null, selection, selectionArgs, "begin_timestamp DESC"));
    }

    /**
     * Opens a new VbusConnected event for the asset at timestamp, and closes the previous
     * connection in the same batch if it was still open. assetId is unboxed, so it must not be
     * null.
     */
    public final Uri insertVbusConnectedEvent(EldMalfunction newEvent, DateTime timestamp, long userServerId, Long assetId) {
        EldMalfunction latest = findLatestByType(assetId.longValue(), EventType.VbusConnected);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Only the most recent VbusConnected row is checked, and only when it has no end is it
        // closed at the new event's start time.
        if (latest != null && latest.getEndTimestamp() == null) {
            EldMalfunction.Builder builder = new EldMalfunction.Builder(latest);
            builder.withEndTimestamp(timestamp);
            addUpdateOperation(operations, builder.build());
        }
        EldMalfunction.Builder builder2 = new EldMalfunction.Builder(newEvent);
        builder2.withVehicleAssetId(assetId.longValue());
        builder2.withBeginTimestamp(timestamp);
        builder2.withUserServerId(userServerId);
        // The insert is added after the optional update, so it is always the last operation in the
        // batch.
        addInsertOperation(operations, builder2.build());
        ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, TAG, "VBUS Connected", null, 4, null);
        try {
            ContentProviderResult[] results = getContentResolver().applyBatch(ProviderContract.instance.getAuthority(), operations);
            // Because the insert is last, the final result carries the new row's URI, and its last
            // path segment is the row id that is written back onto the caller's model.
            Uri uri = results[results.length - 1].uri;
            newEvent.setId(Long.parseLong(uri.getLastPathSegment()));
            return uri;
        } catch (RemoteException e) {
            Log.e(TAG, "Error inserting record", e);
        } catch (OperationApplicationException e2) {
            Log.e(TAG, "Error inserting record", e2);
        }
        // Either batch exception is logged and reported as null; in that case newEvent keeps its
        // previous id.
        return null;
    }

    /**
     * Stamps the current time as the end of every VbusConnected row that is still open, across all
     * assets and without the DELETING filter the queries use. Returns the number of rows updated.
     */
    public final int closeVbusEvents() {
        ContentValues contentValues = new ContentValues();
        DateTime now = DateTime.now();
        contentValues.put("end_timestamp", Long.valueOf(now.getMillis()));
        String selection = TextUtils.join(" and ", new String[]{"event_type in ('" + EventType.VbusConnected + "','" + EventType.VbusConnected + "')", "end_timestamp IS NULL"});
        ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, TAG, "VBUS Disconnected", null, 4, null);
        return getContentResolver().update(ProviderContract.EldMalfunctionTable.getUri(), contentValues, selection, null);
    }

    /**
     * True when the asset has at least one open event of any of the seven Mal types; LIMIT 1 stops
     * the query at the first match.
     */
    public final boolean hasOpenMalfunction(long assetId) {
        String selection = TextUtils.join(" and ", new String[]{"event_type in ('" + EventType.MalPower + "','" + EventType.MalSync + "','" + EventType.MalTime + "','" + EventType.MalPos + "','" + EventType.MalRecord + "','" + EventType.MalTransfer + "','" + EventType.MalOther + "')", "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"});
        String[] selectionArgs = new String[]{String.valueOf(assetId), RestState.DELETING.name()};
        return queryFirst(getContentResolver().query(ProviderContract.EldMalfunctionTable.getUri(), null, selection, selectionArgs, ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder() + " LIMIT 1")) != null;
    }

    /**
     * Same query as hasOpenMalfunction, but deferred: the selection is built now, while the query
     * runs on the io scheduler only when the Observable is subscribed, and again on each
     * subscription.
     */
    public final Observable<Boolean> hasOpenMalfunctionAsync(long assetId) {
        final String selection = TextUtils.join(" and ", new String[]{"event_type in ('" + EventType.MalPower + "','" + EventType.MalSync + "','" + EventType.MalTime + "','" + EventType.MalPos + "','" + EventType.MalRecord + "','" + EventType.MalTransfer + "','" + EventType.MalOther + "')", "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"});
        final String[] selectionArgs = new String[]{String.valueOf(assetId), RestState.DELETING.name()};
        Observable<Boolean> observable = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor cursor = EldMalfunctionDao.this.getContentResolver().query(ProviderContract.EldMalfunctionTable.getUri(), null, selection, selectionArgs, ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder() + " LIMIT 1");
                return EldMalfunctionDao.this.queryFirst(cursor) != null;
            }
        }).subscribeOn(Schedulers.io());
        return observable;
    }

    /**
     * Asynchronous form of hasOpenDiagnostic, with the same deferral and io-scheduler behaviour as
     * hasOpenMalfunctionAsync.
     */
    public final Observable<Boolean> hasOpenDiagnosticAsync(long userServerId, long assetId) {
        final String selection = TextUtils.join(" and ", new String[]{"event_type in ('" + EventType.DiagPower + "','" + EventType.DiagSync + "','" + EventType.DiagMissing + "','" + EventType.DiagTransfer + "','" + EventType.DiagUnidentified + "','" + EventType.DiagOther + "')", "(user_id==? OR event_type=='" + EventType.DiagUnidentified + "')", "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"});
        final String[] selectionArgs = new String[]{String.valueOf(userServerId), String.valueOf(assetId), RestState.DELETING.name()};
        Observable<Boolean> observable = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor cursor = EldMalfunctionDao.this.getContentResolver().query(ProviderContract.EldMalfunctionTable.getUri(), null, selection, selectionArgs, ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder() + " LIMIT 1");
                return EldMalfunctionDao.this.queryFirst(cursor) != null;
            }
        }).subscribeOn(Schedulers.io());
        return observable;
    }

    /**
     * Open diagnostics must belong to this user, except DiagUnidentified, which counts for the
     * asset whatever its user_id. The first argument therefore binds to user_id, and the second
     * binds to asset_id.
     */
    public final boolean hasOpenDiagnostic(long userServerId, long assetId) {
        String selection = TextUtils.join(" and ", new String[]{"event_type in ('" + EventType.DiagPower + "','" + EventType.DiagSync + "','" + EventType.DiagMissing + "','" + EventType.DiagTransfer + "','" + EventType.DiagUnidentified + "','" + EventType.DiagOther + "')", "(user_id==? OR event_type=='" + EventType.DiagUnidentified + "')", "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"});
        String[] selectionArgs = new String[]{String.valueOf(userServerId), String.valueOf(assetId), RestState.DELETING.name()};
        return queryFirst(getContentResolver().query(ProviderContract.EldMalfunctionTable.getUri(), null, selection, selectionArgs, ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder() + " LIMIT 1")) != null;
    }

    /**
     * At least one type is required, because eventTypes[0] is read without a length check and an
     * empty call throws ArrayIndexOutOfBoundsException.
     */
    public final List<EldMalfunction> findOpenByTypes(long assetId, EventType... eventTypes) {
        // Type names are inlined as quoted literals rather than bound arguments; for {MalPower,
        // MalSync} the clause becomes event_type in ('MalPower','MalSync') once the closing
        // parenthesis is added below.
        String typeClause = "event_type in ('" + eventTypes[0].name() + "'";
        int length = eventTypes.length;
        for (int i = 1; i < length; i++) {
            typeClause = typeClause + ",'" + eventTypes[i].name() + "'";
        }
        String selection = TextUtils.join(" and ", new String[]{typeClause + ")", "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"});
        String[] selectionArgs = new String[]{String.valueOf(assetId), RestState.DELETING.name()};
        return queryList(getContentResolver().query(ProviderContract.EldMalfunctionTable.getUri(), null, selection, selectionArgs, ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder()));
    }

    /**
     * Returns the event of this type with the latest begin time, whether open or closed, or null
     * when the asset has none.
     */
    public final EldMalfunction findLatestByType(long assetId, EventType eventType) {
        String selection = TextUtils.join(" and ", new String[]{"event_type==?", "asset_id==?", "rest_state!=?"});
        String[] selectionArgs = new String[]{eventType.name(), String.valueOf(assetId), RestState.DELETING.name()};
        return (EldMalfunction) queryFirst(getContentResolver().query(ProviderContract.EldMalfunctionTable.getUri(), null, selection, selectionArgs, "begin_timestamp DESC LIMIT 1"));
    }

    /**
     * A cheaper existence check than findOpenByTypes for a single type: it stops at the first open
     * row.
     */
    public final boolean hasOpenOfType(long assetId, EventType eventType) {
        String selection = TextUtils.join(" and ", new String[]{"event_type==?", "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"});
        String[] selectionArgs = new String[]{eventType.name(), String.valueOf(assetId), RestState.DELETING.name()};
        return queryFirst(getContentResolver().query(ProviderContract.EldMalfunctionTable.getUri(), null, selection, selectionArgs, "begin_timestamp DESC Limit 1")) != null;
    }

    /**
     * An empty holder exposed through the static Companion field; its private constructor keeps
     * that field as its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
