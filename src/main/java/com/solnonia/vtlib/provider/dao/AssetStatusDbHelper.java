/*
 * Persists AssetStatus records through the content provider; each record is a snapshot of
 * position, engine hours, odometer and user for a vehicle asset. toContentValues stores DateTime
 * and Duration values as millisecond longs, and fromCursor reads them back. When reading, null
 * latitude, longitude and engine hours are turned into zero. The finders look rows up by asset id,
 * optionally also by server id. insert recovers from a constraint failure by updating the existing
 * row instead.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.vtlib.exceptions.VtSqlException;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.provider.ProviderContract;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.Duration;

public final class AssetStatusDbHelper extends ModelContentDao<AssetStatus> {

    public AssetStatusDbHelper(Context context) {
        super(context, ProviderContract.AssetStatusContract.getUri(), ProviderContract.AssetStatusContract.getColumns());
    }

    @Override
    public ContentValues toContentValues(AssetStatus item) {
        ContentValues values = commonValues(item);

        putValue(values, "asset_id", item.getVehicleAssetId());
        // Event time and engine hours are stored as millisecond longs, so both getters must return
        // non-null values here or the call throws.
        putValue(values, "event_time", item.getEventTime().getMillis());
        putValue(values, "latitude", item.getLatitude());
        putValue(values, "longitude", item.getLongitude());
        putValue(values, "total_engine_hours", item.getTotalEngineHours().getMillis());
        putValue(values, "total_odometer_km", item.getTotalOdometerKm());
        putValue(values, "user_id", item.getUserServerId());

        return values;
    }

    @Override
    public AssetStatus fromCursor(Cursor cursor) {
        AssetStatus assetStatus = new AssetStatus();

        readCommonFields(cursor, assetStatus);

        assetStatus.setVehicleAssetId(cursor.getLong(cursor.getColumnIndex("asset_id")));
        assetStatus.setEventTime(getDateTime(cursor, "event_time"));

        Double latitude = getDoubleOrNull(cursor, "latitude");
        // A null column falls back to 0 here, so a missing coordinate reads back as 0.0 rather
        // than null.
        assetStatus.setLatitude(latitude != null ? latitude : 0);

        Double longitude = getDoubleOrNull(cursor, "longitude");
        assetStatus.setLongitude(longitude != null ? longitude : 0);

        Duration totalEngineHours = getDurationOrNull(cursor, "total_engine_hours");
        // A null engine-hours column becomes a zero-length Duration.
        assetStatus.setTotalEngineHours(totalEngineHours != null ? totalEngineHours : new Duration(0));

        assetStatus.setTotalOdometerKm(cursor.getDouble(cursor.getColumnIndex("total_odometer_km")));
        assetStatus.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));

        return assetStatus;
    }

    @Nullable
    public AssetStatus findByAssetId(long vehicleAssetId) {
        Cursor cursor = getContentResolver().query(getUri(), null,
                "asset_id==?",
                new String[]{String.valueOf(vehicleAssetId)},
                null);

        return queryFirst(cursor);
    }

    @Nullable
    public AssetStatus findByAssetAndServerId(long vehicleAssetId, long serverId) {
        // The join produces "asset_id==? OR server_id==?", so a row matching either the asset or
        // the server id is returned.
        Cursor cursor = getContentResolver().query(getUri(), null,
                TextUtils.join(" OR ", new String[]{
                                "asset_id==?",
                                "server_id==?"
                        }),
                new String[]{String.valueOf(vehicleAssetId), String.valueOf(serverId)},
                null);

        return queryFirst(cursor);
    }

    @Override
    public Uri insert(@NotNull AssetStatus t) {
        try {
            return super.insert(t);
        } catch (VtSqlException e) {

            // Only a wrapped SQLiteConstraintException, as when another writer inserted the same
            // row first, is turned into an update; any other cause is rethrown.
            if (e.getCause() instanceof SQLiteConstraintException) {
                Log.e("AssetStatusDbHelper", "Race condition reached when inserting into the database. Attempting to update", e);
                update(t);
            } else {
                throw e;
            }

            // After the fallback update the caller gets null instead of a Uri, so the result
            // carries no row id in that case.
            return null;
        }
    }


}
