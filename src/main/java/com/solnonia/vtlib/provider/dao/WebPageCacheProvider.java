/*
 * Tracks cached web pages as rows of url, cache time and expiry time, converting them to and from
 * WebPageCacheInfo for the ModelContentDao base. getExpired compares the stored expiry millis with
 * the current clock to list the entries that are due. Only _id, and server_id when positive,
 * identify a row; the base common fields are neither read nor written.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.impl.WebPageCacheInfo;
import com.solnonia.vtlib.provider.ProviderContract;

import java.util.List;

import org.joda.time.DateTime;

public final class WebPageCacheProvider extends ModelContentDao {
    @Override
    public IModel fromCursor(Cursor cursor) {
        return cursorToWebPageCacheInfo(cursor);
    }

    public WebPageCacheProvider(Context appContext) {
        super(appContext, ProviderContract.WebPageCacheTable.getUri(), ProviderContract.WebPageCacheTable.getColumns());
    }

    /**
     * Both timestamps are rebuilt by getDateTime from stored millis, and the row's _id is passed
     * to the WebPageCacheInfo constructor as its id.
     */
    public WebPageCacheInfo cursorToWebPageCacheInfo(Cursor cursor) {
        String url = cursor.getString(cursor.getColumnIndex("cache_url"));
        DateTime cacheTimestamp = getDateTime(cursor, "cache_timestamp");
        DateTime expirationTimestamp = getDateTime(cursor, "cache_expiration_timestamp");
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        return new WebPageCacheInfo(id, url, cacheTimestamp, expirationTimestamp);
    }

    /**
     * Selects rows whose expiry is at or before now, binding the current epoch millis as the
     * bound, so an entry expiring at exactly this instant is included. The order comes from
     * ProviderContract.DvirSortOrder.DEFAULT_ORDER.
     */
    public final List<WebPageCacheInfo> getExpired() {
        ContentResolver contentResolver = getContentResolver();
        Uri uri = getUri();
        String[] selectionArgs = {String.valueOf(DateTime.now().getMillis())};
        return queryList(contentResolver.query(uri, null, "cache_expiration_timestamp <= ?", selectionArgs, ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder()));
    }

    public ContentValues webPageCacheInfoToValues(WebPageCacheInfo model) {
        ContentValues contentValues = new ContentValues();
        // server_id is written only when positive, so a zero or negative id leaves the column out
        // of the values instead of overwriting it.
        if (model.getServerId() > 0L) {
            contentValues.put("server_id", Long.valueOf(model.getServerId()));
        }
        contentValues.put("cache_url", model.getUrl());
        contentValues.put("cache_timestamp", Long.valueOf(model.getCacheTimestamp().getMillis()));
        contentValues.put("cache_expiration_timestamp", Long.valueOf(model.getExpirationTimestamp().getMillis()));
        return contentValues;
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return webPageCacheInfoToValues((WebPageCacheInfo) model);
    }
}
