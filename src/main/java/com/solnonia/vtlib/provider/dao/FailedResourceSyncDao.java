/*
 * Stores records of resource syncs that failed, together with their failure counts, and reads them
 * back by owner type through the content provider. modelToValues and cursorToSync convert between
 * FailedResourceSync and table rows, and the base DAO calls them through its hooks. Insert is
 * routed through insertSync, which turns a constraint violation into a null result instead of an
 * exception.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.util.Log;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.exceptions.VtSqlException;
import com.solnonia.vtlib.model.impl.FailedResourceSync;
import com.solnonia.vtlib.model.impl.ResourceOwner;
import com.solnonia.vtlib.provider.ProviderContract;

import java.util.List;

import org.joda.time.DateTime;

public final class FailedResourceSyncDao extends ModelContentDao {

    public FailedResourceSyncDao(Context context) {
        super(context, ProviderContract.FailedResourceSyncTable.getUri(), ProviderContract.FailedResourceSyncTable.getColumns());
    }

    @Override
    public ContentValues toContentValues(IModel iModel) {
        return modelToValues((FailedResourceSync) iModel);
    }

    @Override
    public Uri insert(IModel iModel) {
        return insertSync((FailedResourceSync) iModel);
    }

    @Override
    public IModel fromCursor(Cursor cursor) {
        return cursorToSync(cursor);
    }

    /**
     * No _id is written, so the provider assigns it. The object type is stored by enum name, which
     * is what findByOwnerType and cursorToSync rely on.
     */
    public ContentValues modelToValues(FailedResourceSync failedResourceSync) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("absolute_path", failedResourceSync.getAbsolutePath());
        contentValues.put("num_non_io_failures", Integer.valueOf(failedResourceSync.getNumNonIoFailures()));
        contentValues.put("object_id", Long.valueOf(failedResourceSync.getObjectId()));
        contentValues.put("object_last_changed_date", Long.valueOf(failedResourceSync.getObjectLastChangedDate().getMillis()));
        contentValues.put("object_type", failedResourceSync.getObjectType().name());
        return contentValues;
    }

    /**
     * The owner type is parsed with ResourceOwner.valueOf, so a stored name that no longer matches
     * a constant throws IllegalArgumentException instead of being skipped.
     */
    public FailedResourceSync cursorToSync(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String absolutePath = cursor.getString(cursor.getColumnIndex("absolute_path"));
        int numNonIoFailures = cursor.getInt(cursor.getColumnIndex("num_non_io_failures"));
        long objectId = cursor.getLong(cursor.getColumnIndex("object_id"));
        long objectLastChangedDate = cursor.getLong(cursor.getColumnIndex("object_last_changed_date"));
        String objectType = cursor.getString(cursor.getColumnIndex("object_type"));
        DateTime dateTime = new DateTime(objectLastChangedDate);
        return new FailedResourceSync(id, absolutePath, numNonIoFailures, objectId, dateTime, ResourceOwner.valueOf(objectType));
    }

    /**
     * Returns every stored failure for one owner type, in whatever order the provider returns
     * them, since no sort order is given.
     */
    public final List<FailedResourceSync> findByOwnerType(ResourceOwner resourceOwner) {
        return queryList(getContentResolver().query(ProviderContract.FailedResourceSyncTable.getUri(), null, "object_type = ?", new String[]{resourceOwner.name()}, null));
    }

    /**
     * Calls super.insert explicitly, because the overridden insert delegates here and calling it
     * would recurse.
     */
    public Uri insertSync(FailedResourceSync failedResourceSync) {
        try {
            return super.insert((IModel) failedResourceSync);
        } catch (VtSqlException e) {
            Log.e("javaClass", "Error inserting failed resource sync", e);
            // duplicate rows are ignored, any other SQL failure is rethrown
            if (!(e.getCause() instanceof SQLiteConstraintException)) {
                throw e;
            }
            // A constraint failure yields null instead of a URI, so callers must expect null when
            // the row already exists.
            return null;
        }
    }
}
