/*
 * Stores per-user preferences as rows keyed by user id and key, each holding a type name and the
 * value as text, through a content resolver supplied by the ModelContentDao base. Every typed
 * setter funnels into savePreference. That method reads the current row with findPreference and
 * skips the write when type and text already match. Otherwise it tries an update, then an insert,
 * marking each written row DIRTY in rest_state. Reading goes through the fromCursor override,
 * which delegates to cursorToPreference and turns the stored pref_type name back into a PrefType
 * constant.
 */
package com.solnonia.vtlib.provider.dao;

import kotlin.jvm.internal.Intrinsics;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.exceptions.VtSqlException;
import com.solnonia.vtlib.model.IUserPreference;
import com.solnonia.vtlib.model.impl.PrefType;
import com.solnonia.vtlib.model.impl.UserPreference;
import com.solnonia.vtlib.provider.ProviderContract;

import java.util.List;

public final class UserPreferenceProvider extends ModelContentDao {
    private final String logTag;

    public UserPreferenceProvider(Context context) {
        super(context, ProviderContract.UserPreferenceContract.getUri(), ProviderContract.UserPreferenceContract.getColumns());
        this.logTag = UserPreferenceProvider.class.getSimpleName();
    }

    /**
     * Builds a preference from the cursor's current row after the common fields. PrefType.valueOf
     * throws IllegalArgumentException when pref_type holds a name that is not a PrefType constant.
     * A null string_val becomes an empty string, so the model never carries a null value, and a
     * stored null and a stored empty text read back alike.
     */
    public IUserPreference cursorToPreference(Cursor cursor) {
        UserPreference userPreference = new UserPreference();
        readCommonFields(cursor, userPreference);
        String key = cursor.getString(cursor.getColumnIndex("key"));
        userPreference.setKey(key);
        userPreference.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));
        String prefTypeName = cursor.getString(cursor.getColumnIndex("pref_type"));
        userPreference.setPrefType(PrefType.valueOf(prefTypeName));
        String stringValue = getStringOrNull(cursor, "string_val");
        if (stringValue == null) {
            stringValue = "";
        }
        userPreference.setStringValue(stringValue);
        return userPreference;
    }

    /**
     * Matches on both key and user id and returns the first row; savePreference treats a null
     * result as no existing row.
     */
    public final IUserPreference findPreference(long userId, String key) {
        return (IUserPreference) queryFirst(getContentResolver().query(ProviderContract.UserPreferenceContract.getUri(), null, "key=? and user_id=?", new String[]{key, String.valueOf(userId)}, null));
    }

    /**
     * Booleans are stored as text; for example setBoolPreference(7, k, true) writes string_val
     * "true" with type BOOL_PREF.
     */
    public final boolean setBoolPreference(long userId, String key, boolean value) {
        return savePreference(userId, key, PrefType.BOOL_PREF, String.valueOf(value));
    }

    public final boolean setIntPreference(long userId, String key, int value) {
        return savePreference(userId, key, PrefType.INT_PREF, String.valueOf(value));
    }

    public final boolean setLongPreference(long userId, String key, long value) {
        return savePreference(userId, key, PrefType.LONG_PREF, String.valueOf(value));
    }

    public final boolean setStringPreference(long userId, String key, String value) {
        return savePreference(userId, key, PrefType.STRING_PREF, value);
    }

    @Override
    public IModel fromCursor(Cursor cursor) {
        return cursorToPreference(cursor);
    }

    @Override
    public List<IUserPreference> queryByUserId(long userId) {
        return queryList(getContentResolver().query(ProviderContract.UserPreferenceContract.getUri(), null, "user_id=?", new String[]{String.valueOf(userId)}, null));
    }

    public ContentValues preferenceToValues(IUserPreference model) {
        ContentValues commonValues = commonValues(model);
        commonValues.put("key", model.getKey());
        commonValues.put("user_id", Long.valueOf(model.getUserServerId()));
        commonValues.put("pref_type", model.getPrefType().name());
        commonValues.put("string_val", model.getStringValue());
        return commonValues;
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return preferenceToValues((IUserPreference) model);
    }

    /**
     * Upserts one preference and returns whether anything was written. Example: row (user 7, key
     * k) holds INT_PREF "5". A call to setIntPreference(7, k, 5) matches both type and text, so
     * false is returned with no write. With value 6, the update changes one row and true is
     * returned. When the update touches zero rows an insert follows. A VtSqlException whose cause
     * is SQLiteConstraintException leads to one retried update, whose row count decides the
     * result. Any other VtSqlException is rethrown.
     */
    private final boolean savePreference(long userId, String key, PrefType prefType, String value) {
        IUserPreference findPreference = findPreference(userId, key);
        // existingType is null when no row exists, so the equality test below fails for any
        // non-null prefType and a write follows.
        PrefType existingType = findPreference != null ? findPreference.getPrefType() : null;
        // Nothing to write when the stored preference already matches.
        if (existingType == prefType && kotlin.jvm.internal.Intrinsics.areEqual((Object) (findPreference != null ? findPreference.getStringValue() : null), (Object) value)) {
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", Long.valueOf(userId));
        contentValues.put("key", key);
        contentValues.put("pref_type", prefType.name());
        contentValues.put("string_val", value);
        // The same values serve both the update and the insert, so either path marks the row
        // DIRTY.
        contentValues.put("rest_state", RestState.DIRTY.name());
        if (getContentResolver().update(ProviderContract.UserPreferenceContract.getUri(), contentValues, "key=? and user_id=?", new String[]{key, String.valueOf(userId)}) == 0) {
            try {
                getContentResolver().insert(ProviderContract.UserPreferenceContract.getUri(), contentValues);
            } catch (VtSqlException e) {
                if (!(e.getCause() instanceof SQLiteConstraintException)) {
                    throw e;
                }
                // The row was inserted concurrently; update it instead.
                Log.e(this.logTag, "Race condition reached for UserPreference.", e);
                return getContentResolver().update(ProviderContract.UserPreferenceContract.getUri(), contentValues, "key=? and user_id=?", new String[]{key, String.valueOf(userId)}) > 0;
            }
        }
        // Reached after an update that changed rows or an insert that did not throw.
        return true;
    }
}
