/*
 * Reads and writes name/value field rows that hang off a parent row through a foreign-key column,
 * for any table the caller passes in. The singleton INSTANCE has no state, so its methods work
 * only on the resolver, URIs and operation list they are given. queryFieldMap reads the fields at
 * once, while insertFields and replaceFields append operations to the caller's batch and apply
 * nothing themselves.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.hos.model.IFields;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FieldValueHelper {

    public static final FieldValueHelper INSTANCE = new FieldValueHelper();

    private FieldValueHelper() {
    }

    /**
     * Builds a name-to-value map of the owner's fields; a row with a NULL value is left out, so
     * that name is absent rather than mapped to null, and a repeated name keeps its last value.
     */
    public final Map<String, String> queryFieldMap(ContentResolver resolver, Uri uri, String fieldForeignId, long ownerId) {
        Cursor cursor = resolver.query(uri, new String[]{"name", "value"}, fieldForeignId + "=?", new String[]{String.valueOf(ownerId)}, null);
        Map<String, String> hashMap = new HashMap<>();
        if (cursor != null) {
            cursor.moveToFirst();
        }
        while (true) {
            if (cursor.isAfterLast()) {
                break;
            }
            // Columns are read by position, 0 for name and 1 for value, matching the projection
            // order above.
            String name = cursor.getString(0);
            if (!cursor.isNull(1)) {
                hashMap.put(name, cursor.getString(1));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return hashMap;
    }

    /**
     * Queues one insert per field for a parent that is being inserted in the same batch, so the
     * parent id is not known yet. backReference must be the index of the parent's insert within
     * operations.
     */
    public final void insertFields(List<ContentProviderOperation> operations, ContentResolver resolver, Uri fieldUri, String foreignKeyId, IFields iFields, int backReference) {
        for (Map.Entry<String, String> entry : iFields.getFields().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", key);
            // A null field value is stored explicitly as SQL NULL, which queryFieldMap later
            // skips.
            if (value == null) {
                contentValues.putNull("value");
            } else {
                contentValues.put("value", value);
            }
            // the foreign key is taken from the result of an earlier operation in the same batch
            ContentProviderOperation operation = ContentProviderOperation.newInsert(fieldUri).withValues(contentValues).withValueBackReference(foreignKeyId, backReference).build();
            operations.add(operation);
        }
    }

    /**
     * Queues a delete of all the parent's existing field rows, then one insert per current field.
     * The delete is added first so that applyBatch runs it before the inserts and does not remove
     * the new rows.
     */
    public final void replaceFields(List<ContentProviderOperation> operations, ContentResolver resolver, Uri fieldUri, String foreignKeyId, IFields iFields) {
        ContentProviderOperation build = ContentProviderOperation.newDelete(fieldUri).withSelection(foreignKeyId + "=?", new String[]{Long.toString(iFields.getId())}).build();
        operations.add(build);
        for (Map.Entry<String, String> entry : iFields.getFields().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            ContentProviderOperation insert = ContentProviderOperation.newInsert(fieldUri).withValue("name", key).withValue("value", value).withValue(foreignKeyId, Long.valueOf(iFields.getId())).build();
            operations.add(insert);
        }
    }
}
