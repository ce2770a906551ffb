/*
 * Keeps a history of device manager connection states; each row spans a begin and an optional end
 * timestamp for a user and an optional asset. A row with a null end_timestamp is an open status.
 * replaceStatus closes one open row at the current time and inserts the new status, both in a
 * single applyBatch call. closeOpenStatus stamps an end on every open row at once. Timestamps are
 * mapped as millisecond longs and the connection status as its enum name; when reading, a null or
 * unparsed status becomes DISCONNECTED.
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
import android.util.Log;

import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.DeviceManagerConnectionStatus;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public final class DeviceManagerConnectionStatusDbHelper extends ModelContentDao<DeviceManagerConnectionStatus> {

    private final String tag = DeviceManagerConnectionStatusDbHelper.class.getSimpleName();

    @Override
    public ContentValues toContentValues(DeviceManagerConnectionStatus item) {
        ContentValues values = commonValues(item);

        // The two timestamps and the asset id go through putValue; the put calls that follow write
        // begin_timestamp again, and that later value is the one kept in the ContentValues.
        putValue(values, "begin_timestamp", item.getBeginTimestamp());
        putValue(values, "end_timestamp", item.getEndTimestamp());
        putValue(values, "asset_id", item.getAssetId());

        values.put("begin_timestamp", item.getBeginTimestamp() != null ? item.getBeginTimestamp().getMillis() : null);
        // The enum is stored by name(), which fromCursor parses back with EnumParser.
        values.put("connection_status", item.getConnectionStatus() != null ? item.getConnectionStatus().name() : null);
        values.put("user_id", item.getUserServerId());

        return values;
    }

    @Override
    public DeviceManagerConnectionStatus fromCursor(Cursor cursor) {
        DeviceManagerConnectionStatus deviceManagerConnectionStatus = new DeviceManagerConnectionStatus();

        readCommonFields(cursor, deviceManagerConnectionStatus);

        deviceManagerConnectionStatus.setBeginTimestamp(getDateTimeOrNull(cursor, "begin_timestamp"));
        deviceManagerConnectionStatus.setEndTimestamp(getDateTimeOrNull(cursor, "end_timestamp"));
        deviceManagerConnectionStatus.setAssetId(getLongOrNull(cursor, "asset_id"));

        int connStatusColIndex = cursor.getColumnIndex("connection_status");
        // A null column yields null, and so does a name EnumParser falls back on, since the
        // default passed is null.
        ConnectionStatus connectionStatus = !cursor.isNull(connStatusColIndex)
                ? EnumParser.valueOfOrDefault(ConnectionStatus.class, cursor.getString(connStatusColIndex), null)
                : null;

        // Any missing status is read back as DISCONNECTED, so this method never returns a row with
        // a null connection status.
        deviceManagerConnectionStatus.setConnectionStatus(connectionStatus != null ? connectionStatus : ConnectionStatus.DISCONNECTED);
        deviceManagerConnectionStatus.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));

        return deviceManagerConnectionStatus;
    }

    public DeviceManagerConnectionStatusDbHelper(Context context) {
        super(context, ProviderContract.DeviceManagerConnectionStatusContract.getUri(),
                ProviderContract.DeviceManagerConnectionStatusContract.getColumns());
    }

    private DeviceManagerConnectionStatus findOpenStatus() {
        // Matches any row whose end_timestamp is null, whatever its asset or user; if several are
        // open, queryFirst keeps one of them.
        Cursor cursor = getContentResolver().query(ProviderContract.DeviceManagerConnectionStatusContract.getUri(),
                null,
                "end_timestamp IS NULL",
                null,
                null);

        return queryFirst(cursor);
    }

    @Nullable
    public DeviceManagerConnectionStatus findOpenByAssetId(long assetId) {
        // The format fills in the column names, giving "asset_id ==?AND end_timestamp IS NULL".
        final String where = "%s ==?AND %s IS NULL";
        Cursor cursor = getContentResolver().query(ProviderContract.DeviceManagerConnectionStatusContract.getUri(),
                null,
                String.format(where, "asset_id", "end_timestamp"),
                new String[]{String.valueOf(assetId)},
                null);

        return queryFirst(cursor);
    }

    /**
     * Inserts the given status and closes any open status.
     *
     * @param connectionStatus {@link ConnectionStatus}
     * @return Uri inserted
     */
    public Uri replaceStatus(ConnectionStatus connectionStatus, long userId, @Nullable Long assetId) {
        DeviceManagerConnectionStatus currentStatus = findOpenStatus();

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // One timestamp serves as both the old row's end and the new row's begin, so consecutive
        // statuses meet with no gap or overlap.
        final DateTime now = DateTime.now();

        if (currentStatus != null) {
            currentStatus.setEndTimestamp(now);
            // The close is queued before the insert, which keeps the insert last in the batch, as
            // the uri lookup below relies on.
            addUpdateOperation(operations, currentStatus);
        }

        DeviceManagerConnectionStatus status = new DeviceManagerConnectionStatus();
        status.setConnectionStatus(connectionStatus);
        status.setBeginTimestamp(now);
        status.setUserServerId(userId);
        status.setAssetId(assetId);
        addInsertOperation(operations, status);

        try {
            // applyBatch runs the queued update and insert against the provider's authority in a
            // single call.
            ContentProviderResult[] result =
                    getContentResolver().applyBatch(ProviderContract.instance.getAuthority(), operations);

            // The insert is the last operation; its uri ends with the new row id.
            Uri uri = result[result.length - 1].uri;
            // For example, a returned uri whose last path segment is 42 sets the new status id to
            // 42.
            status.setId(Long.parseLong(uri.getLastPathSegment()));

            return uri;
        } catch (RemoteException remEx) {
            Log.e(tag, "Error inserting record", remEx);
        } catch (OperationApplicationException operEx) {
            Log.e(tag, "Error inserting record", operEx);
        }

        // Both failure paths are only logged, so callers receive null whenever the batch fails.
        return null;
    }

    public int closeOpenStatus() {
        ContentValues newValues = new ContentValues();
        // Every row still open gets the same current time as its end.
        newValues.put("end_timestamp", DateTime.now().getMillis());

        return getContentResolver().update(
                ProviderContract.DeviceManagerConnectionStatusContract.getUri(),
                newValues,
                "end_timestamp is null",
                null);
    }

}
