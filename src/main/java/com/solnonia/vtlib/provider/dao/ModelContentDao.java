/*
 * Stores and reads one kind of model through the Android ContentResolver against a single provider
 * URI, while subclasses supply the row mapping through fromCursor and toContentValues. Reads go
 * through queryList or queryFirst, which run readList or readFirst and then close the cursor.
 * Writes go through addInsertOperation or addOperation into a ContentProviderOperation batch,
 * which is applied under the provider authority, and only the first result is read. The
 * availableColumns set decides whether user_id, rest_state and version_num appear in selections
 * and values. The rest_state value hides DELETING rows from the general queries and picks out
 * DIRTY and DELETING rows for the rest-state queries.
 */
package com.solnonia.vtlib.provider.dao;

import kotlin.jvm.internal.Intrinsics;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.util.EnumParser;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * Base DAO for model objects stored through a content provider, tracking their rest (sync) state.
 *
 * @param <T> model type
 */
public abstract class ModelContentDao<T extends IModel> {

    /**
     * The single OperationFactory instance; its constructor is private, so this field is the only
     * way to reach newDeleteOperation.
     */
    public static final OperationFactory companion = new OperationFactory();
    /**
     * Every query, insert, update and delete in this class targets this URI.
     */
    private final Uri uri;
    /**
     * The columns this table is declared to have; hasColumns checks against them so optional
     * clauses and values are added only for tables that support them.
     */
    private final Set<String> availableColumns;
    /**
     * Taken from the runtime subclass, so log lines name the concrete DAO rather than this base
     * class.
     */
    private final String tag;
    private final ContentResolver contentResolver;

    /**
     * A null context, uri or availableColumns is rejected here by a thrown exception, before any
     * field is set.
     */
    public ModelContentDao(Context context, Uri uri, Set<String> availableColumns) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        Intrinsics.checkParameterIsNotNull(availableColumns, "availableColumns");
        this.uri = uri;
        this.availableColumns = availableColumns;
        this.tag = this.getClass().getSimpleName();
        ContentResolver resolver = context.getContentResolver();
        Intrinsics.checkExpressionValueIsNotNull(resolver, "context.contentResolver");
        this.contentResolver = resolver;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final ContentResolver getContentResolver() {
        return this.contentResolver;
    }

    /**
     * Returns every row mapped through fromCursor, except rows in the DELETING rest state when the
     * table has a rest_state column; a table without that column returns all rows.
     */
    public final List<T> queryAll() {
        String selection = null;
        String[] selectionArgs = null;
        if (this.hasColumns(new String[]{"rest_state"})) {
            selectionArgs = new String[]{RestState.DELETING.name()};
            selection = "rest_state!=?";
        }

        // No sort order is passed, so rows come back in whatever order the provider chooses; a
        // null cursor yields an empty list.
        return this.queryList(this.contentResolver.query(this.uri, null, selection, selectionArgs, null));
    }

    /**
     * True when every given name is in availableColumns; a null array and an empty array both
     * return true, and duplicate names do not matter because they are collected into a set first.
     */
    public final boolean hasColumns(String... columns) {
        if (columns == null) {
            return true;
        } else {
            HashSet set = new HashSet((Collection) kotlin.collections.CollectionsKt.listOf((String[]) Arrays.copyOf(columns, columns.length)));
            return this.availableColumns.containsAll((Collection) set);
        }
    }

    /**
     * A null id returns null without querying; otherwise only the first matching row is mapped,
     * and the cursor is closed by queryFirst.
     */
    public final T findById(Long id) {
        if (id == null) {
            return null;
        } else {
            String[] selectionArgs = new String[]{String.valueOf(id.longValue())};
            Cursor cursor = this.contentResolver.query(this.uri, null, "_ID =?", selectionArgs, null);
            return this.queryFirst(cursor);
        }
    }

    /**
     * Builds a one-operation batch through addInsertOperation and applies it, so a subclass that
     * overrides addInsertOperation changes what gets inserted here.
     */
    public Uri insert(T t) {
        Intrinsics.checkParameterIsNotNull(t, "t");

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        this.addInsertOperation(operations, t);
        try {
            var results = this.contentResolver.applyBatch(ProviderContract.instance.getAuthority(), operations);
            // Only the first result is read, so the model's own insert has to be the first
            // operation in the batch.
            var uri = results[0].uri;
            Intrinsics.checkExpressionValueIsNotNull(uri, "uri");
            // The new row id is the last path segment of the returned URI; for example, a URI
            // ending in 42 sets the model's id to 42. A segment that is not a number throws
            // NumberFormatException, which is not caught here.
            var createdUrn = Long.parseLong(uri.getLastPathSegment());
            t.setId(createdUrn);
            return uri;
        } catch (RemoteException e) {
            Log.e(this.tag, "Error inserting record", e);
        } catch (OperationApplicationException e) {
            Log.e(this.tag, "Error inserting record", e);
        }
        // Reached only after a logged RemoteException or OperationApplicationException; the
        // model's id is left as it was, which save relies on to report failure.
        return null;
    }

    /**
     * Final wrapper that delegates to the overridable insert, so subclass overrides still take
     * effect through this entry point.
     */
    public final Uri insert2(T t) {
        return insert(t);
    }

    public final int update2(T t) {
        return update(t);
    }

    /**
     * Deletes by local row id and returns the provider's count of deleted rows, which is 0 when no
     * row has that id.
     */
    public int deleteById(long id) {
        return this.contentResolver.delete(this.uri, "_id = ?", new String[]{String.valueOf(id)});
    }

    public final int delete(long id) {
        return deleteById(id);
    }

    public int deleteByServerId(long id) {
        return this.contentResolver.delete(this.uri, "server_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Tables without a user_id column return 0 and do not reach the provider, so the caller cannot
     * tell "no column" apart from "no matching rows".
     */
    public final int deleteByUserId(long userId) {
            return hasColumns(new String[]{"user_id"}) ?
                    contentResolver.delete(uri, "user_id = ?", new String[]{String.valueOf(userId)}) :
                    0;
    }


    /**
     * Goes through addUpdateOperation, which for tables with version_num matches on both _id and
     * the model's current version; a version that differs from the stored one makes the count 0.
     */
    public int update(T t) {
        Intrinsics.checkParameterIsNotNull(t, "t");

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        this.addUpdateOperation(operations, t);
        try {
            var results = this.contentResolver.applyBatch(ProviderContract.instance.getAuthority(), operations);
            // The affected-row count of the first operation is returned; for a versioned table, 0
            // means the stored row has a different version or is gone.
            var count = results[0].count;
            Intrinsics.checkExpressionValueIsNotNull(count, "results[0].count");
            return (int) count;
        } catch (RemoteException e) {
            Log.e(this.tag, "Error updating record", e);
        } catch (OperationApplicationException e) {
            Log.e(this.tag, "Error updating record", e);
        }
        // Reached only after a logged provider or batch failure, so callers see it the same as "no
        // row updated".
        return 0;
    }

    /**
     * Updates or inserts the given instance.
     *
     * @param t instance to persist
     * @return true if the save was successful, or false otherwise
     */
    public final boolean save(T t) {
        Intrinsics.checkParameterIsNotNull(t, "t");
        // id holds the local row id; a positive value means the row already exists and is
        // updated, otherwise it is inserted. A failed insert leaves id at 0 or below, which
        // returns false.
        if (t.getId() > 0L) {
            // An update that touches no row, for example because the stored version_num differs,
            // falls through to return false.
            if (this.update(t) > 0) {
                return true;
            }
        } else {
            this.insert(t);
            if (t.getId() > 0L) {
                return true;
            }
        }

        return false;
    }

    /**
     * The caller keeps ownership of the cursor and it is not closed here; each row from the first
     * onward is mapped through fromCursor, and an empty cursor gives an empty list.
     */
    public final List<T> readList(Cursor cursor) {
        if (cursor == null) {
            return kotlin.collections.CollectionsKt.emptyList();
        } else {
            List<T> list = new ArrayList<>();

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                T model = this.fromCursor(cursor);
                list.add(model);
            }

            return list;
        }
    }

    /**
     * Subclasses build one model from the cursor's current row; readCommonFields can fill the
     * shared columns.
     */
    public abstract T fromCursor(Cursor cursor);

    /**
     * Takes ownership of the cursor and always closes it, also when readList throws; a null cursor
     * gives an empty list.
     */
    public final List<T> queryList(Cursor cursor) {
        List<T> list = null;
        if (cursor != null) {
            Closeable closeable = cursor;
            Throwable error = null;

            try {
                list = this.readList(cursor);
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                // closeFinally closes the cursor and, when reading failed, keeps that failure as
                // the one thrown, so a close error cannot hide it.
                kotlin.io.CloseableKt.closeFinally(closeable, error);
            }
        }

        return list != null ? list : kotlin.collections.CollectionsKt.emptyList();
    }

    /**
     * Moves to the first row and maps only that row; an empty cursor returns null and a null
     * cursor returns null. The cursor is not closed here.
     */
    public final T readFirst(Cursor cursor) {
        if (cursor == null) {
            return null;
        } else {
            return cursor.moveToFirst() ? this.fromCursor(cursor) : null;
        }
    }

    /**
     * Same ownership rule as queryList: the cursor is closed after readFirst, also on failure, and
     * a null cursor returns null.
     */
    public final T queryFirst(Cursor cursor) {
        if (cursor != null) {
            Closeable closeable = cursor;
            Throwable error = null;

            T model;
            try {
                model = this.readFirst(cursor);
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                kotlin.io.CloseableKt.closeFinally(closeable, error);
            }

            return model;
        } else {
            return null;
        }
    }

    /**
     * With a user_id column, returns that user's rows except DELETING ones.
     */
    public List<T> queryByUserId(long userId) {
        if (hasColumns(new String[]{"user_id"})) {
            String[] selectionArgs = new String[]{String.valueOf(userId), RestState.DELETING.name()};

            Cursor cursor = this.contentResolver.query(uri, null,
                    "user_id=? and rest_state!=?", selectionArgs, null);
            return queryList(cursor);
        } else {
            // Without a user_id column the userId is ignored and queryAll returns every
            // non-DELETING row.
            return queryAll();
        }
    }

    /**
     * A null serverId returns null without querying; if several rows share the server id, only the
     * first one the provider returns is mapped.
     */
    public final T findByServerId(Long serverId) {
        if (serverId == null) {
            return null;
        } else {
            String selection = "server_id=?";
            String[] selectionArgs = new String[]{String.valueOf(serverId.longValue())};
            return this.queryFirst(this.contentResolver.query(this.uri, null, selection, selectionArgs, null));
        }
    }


    /**
     * Writes only rest_state, keyed by the model's local id.
     */
    public final int updateRestState(T model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        return this.updateRestState(model.getId(), model.getRestState());
    }

    /**
     * Writes only the rest_state name, matched by _id alone with no version check, and returns the
     * number of rows changed, which is 0 for an id with no row.
     */
    public final int updateRestState(long id, RestState restState) {
        Intrinsics.checkParameterIsNotNull(restState, "restState");
        ContentValues values = new ContentValues();
        values.put("rest_state", restState.name());
        return this.contentResolver.update(this.uri, values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Selects DIRTY rows that already have a server_id, sorted by _id; together with
     * queryDirtyUnsynced this splits the DIRTY rows by whether server_id is set.
     */
    public List<T> queryDirtyByUser(Long userId) {
        String[] selectionArgs = new String[]{RestState.DIRTY.name()};
        String selection = "server_id is not null  and rest_state in (?)";
        if (userId != null && this.hasColumns(new String[]{"user_id"})) {
            // The user filter is added only for a non-null userId on a table with user_id;
            // otherwise DIRTY rows of all users are returned.
            selection = selection + " and user_id=" + userId.longValue();
        }

        return this.queryList(this.contentResolver.query(this.uri, null,
                selection, selectionArgs, "_id"));
    }

    /**
     * Selects DELETING rows whether or not they have a server_id, sorted by the provider
     * contract's default order, with the same optional user filter as the dirty queries.
     */
    public List<T> queryDeletedByUser(Long userId) {
        String selection = "rest_state = ?";
        String[] selectionArgs = new String[]{RestState.DELETING.name()};

        if (userId != null && this.hasColumns(new String[]{"user_id"})) {
            selection = selection + " and user_id=" + userId.longValue();
        }

        return this.queryList(this.contentResolver.query(this.uri, null,
                selection, selectionArgs, ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder()));
    }

    /**
     * Selects DIRTY rows whose server_id is NULL; a model whose serverId is not positive never
     * writes server_id through commonValues, so such a row keeps it NULL.
     */
    public List<T> queryDirtyUnsynced(Long userId) {
        String[] selectionArgs = new String[]{RestState.DIRTY.name()};
        String selection = "server_id is null and rest_state in (?)";
        if (userId != null && this.hasColumns(new String[]{"user_id"})) {
            selection = selection + " and user_id=" + userId.longValue();
        }

        return this.queryList(this.contentResolver.query(this.uri, null,
                selection, selectionArgs, ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder()));
    }

    /**
     * Appends exactly one insert of toContentValues(model) to the list; the operation is only
     * built here, and nothing reaches the provider until the batch is applied.
     */
    public void addInsertOperation(List<ContentProviderOperation> operations, T model) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(model, "model");
        var operation = ContentProviderOperation.newInsert(this.uri)
                .withValues(this.toContentValues(model)).build();
        Intrinsics.checkExpressionValueIsNotNull(operation, "ContentProviderOperation\u2026\n                .build()");
        operations.add(operation);

    }

    /**
     * Reads only version_num for one local id; it returns null when the provider gives no cursor
     * or no row matches.
     */
    public final Long getVersionNum(long id) {
        Cursor cursor = this.contentResolver.query(this.uri,
                new String[]{"version_num"},
                "_id = ?", new String[]{String.valueOf(id)}, null);
        Long version = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                version = cursor.getLong(0);
            }

            // The cursor is closed on both the found and the not-found paths.
            cursor.close();
        }

        return version;
    }

    /**
     * Returns the stored version only when it is strictly greater than the client's; for example,
     * stored 5 with client 3 returns 5, while stored 3 with client 3, or a missing row, returns
     * null.
     */
    public final Long getVersionIfNewer(long id, long clientVersion) {
        var dbVersion = this.getVersionNum(id);
        return dbVersion != null && dbVersion > clientVersion ? dbVersion : null;
    }

    /**
     * A plain update uses version matching when available and leaves versionNum unchanged.
     */
    public void addUpdateOperation(List<ContentProviderOperation> operations, T model) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(model, "model");
        this.addOperation(operations, model, true, false);
    }

    /**
     * Appends one update of toContentValues(model) selected by _id; canUseVersion adds the
     * version_num match only for tables that have that column.
     */
    public void addOperation(List<ContentProviderOperation> operations, T model, boolean canUseVersion, boolean incrementDeletedAt) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(model, "model");
        var where = "_id = ?";
        String[] whereArgs;
        if (this.hasColumns(new String[]{"version_num"}) && canUseVersion) {
            where = "_id = ?" + " AND " + "version_num" + " = ?";
            // The where arguments are captured here from the model's current versionNum, before
            // any increment below.
            whereArgs = new String[]{String.valueOf(model.getId()), String.valueOf(model.getVersionNum())};
        } else {
            whereArgs = new String[]{String.valueOf(model.getId())};
        }

        // Because the selection already holds the old version, the row matches only at that
        // version while the written values carry version plus one; for example, version 4 selects
        // version_num = 4 and writes 5. The model keeps the raised version even if the batch later
        // fails.
        if (incrementDeletedAt) {
            model.setVersionNum(model.getVersionNum() + 1L);
        }

        var operation = ContentProviderOperation.newUpdate(this.uri).withValues(this.toContentValues(model)).withSelection(where, whereArgs).build();
        Intrinsics.checkExpressionValueIsNotNull(operation, "ContentProviderOperation\u2026\n                .build()");
        operations.add(operation);
    }

    /**
     * Subclasses map the model to column values for insert and update; commonValues supplies the
     * shared columns.
     */
    public abstract ContentValues toContentValues(T model);

    /**
     * Reads the shared columns into the model, using these mappings: _id goes to id,
     * server_id to serverId, and version_num to versionNum. A NULL server_id leaves serverId
     * untouched, and an unknown or null rest_state becomes NONE.
     */
    protected final T readCommonFields(Cursor c, T model) {
        Intrinsics.checkParameterIsNotNull(c, "c");
        Intrinsics.checkParameterIsNotNull(model, "model");
        // getColumnIndex returns -1 for an absent column, so _id, server_id, last_mod_date and
        // rest_state must be in the cursor's projection; only version_num is checked before use.
        model.setId(c.getLong(c.getColumnIndex("_id")));
        if (!c.isNull(c.getColumnIndex("server_id"))) {
            model.setServerId(c.getLong(c.getColumnIndex("server_id")));
        }

        // last_mod_date is stored as epoch milliseconds and rebuilt as a DateTime in the default
        // time zone.
        model.setLastChangedDate(new DateTime(c.getLong(c.getColumnIndex("last_mod_date"))));
        var rest = EnumParser.valueOfOrDefault(RestState.class, c.getString(c.getColumnIndex("rest_state")), RestState.NONE);
        Intrinsics.checkExpressionValueIsNotNull(rest, "EnumUtils.getEnum(RestSt\u2026va, rest, RestState.NONE)");
        model.setRestState((RestState) rest);
        var msgVersionIndex = c.getColumnIndex("version_num");
        if (msgVersionIndex >= 0) {
            model.setVersionNum(c.getLong(msgVersionIndex));
        }

        return model;
    }

    /**
     * Inverse of readCommonFields: serverId is written as server_id only when positive, so 0
     * never overwrites a server id. version_num is written only for tables that have that column.
     * _id is never put here, so inserts let the provider assign it.
     */
    public final ContentValues commonValues(IModel T) {
        Intrinsics.checkParameterIsNotNull(T, "T");
        var values = new ContentValues();
        // The change date is written as epoch milliseconds, matching how readCommonFields reads it
        // back.
        values.put("last_mod_date", Long.valueOf(T.getLastChangedDate().getMillis()));
        if (T.getServerId() > 0L) {
            values.put("server_id", Long.valueOf(T.getServerId()));
        }

        values.put("rest_state", T.getRestState().name());
        if (this.hasColumns(new String[]{"version_num"})) {
            values.put("version_num", Long.valueOf(T.getVersionNum()));
        }

        return values;
    }


    /**
     * Converts a value by its runtime type: null is stored as SQL NULL, Boolean as 1 or 0,
     * DateTime and Duration as milliseconds, and Integer, Double, Long and String as they are.
     */
    protected final void putValue(ContentValues values, String column, Object o) {
        Intrinsics.checkParameterIsNotNull(values, "values");
        Intrinsics.checkParameterIsNotNull(column, "column");
        if (o == null) {
            values.putNull(column);
        } else if (o instanceof Boolean) {
            values.put(column, (Integer) ((Boolean) o ? 1 : 0));
        } else if (o instanceof Integer) {
            values.put(column, (Integer) o);
        } else if (o instanceof Double) {
            values.put(column, (Double) o);
        } else if (o instanceof Long) {
            values.put(column, (Long) o);
        } else if (o instanceof String) {
            values.put(column, (String) o);
        } else if (o instanceof DateTime) {
            values.put(column, ((DateTime) o).getMillis());
        } else if (o instanceof Duration) {
            values.put(column, ((Duration) o).getMillis());
        } else {
            // Any other type is stored as its toString text; for example, a Float of 1.5 becomes
            // the string "1.5".
            values.put(column, o.toString());
        }
    }

    /**
     * NULL returns def; otherwise only a stored 1 counts as true, so 0 or 2 both read as false.
     */
    protected final boolean getBoolean(Cursor $this$getBoolean, String column, boolean def) {
        Intrinsics.checkParameterIsNotNull($this$getBoolean, "$this$getBoolean");
        Intrinsics.checkParameterIsNotNull(column, "column");
        int columnIndex = $this$getBoolean.getColumnIndex(column);
        return !$this$getBoolean.isNull(columnIndex) ? $this$getBoolean.getInt(columnIndex) == 1 : def;
    }

    /**
     * Same 1-means-true rule as getBoolean, but NULL gives null instead of a default.
     */
    protected final Boolean getBooleanOrNull(Cursor $this$getBooleanOrNull, String column) {
        Intrinsics.checkParameterIsNotNull($this$getBooleanOrNull, "$this$getBooleanOrNull");
        Intrinsics.checkParameterIsNotNull(column, "column");
        int columnIndex = $this$getBooleanOrNull.getColumnIndex(column);
        return !$this$getBooleanOrNull.isNull(columnIndex) ? $this$getBooleanOrNull.getInt(columnIndex) == 1 : null;
    }

    /**
     * Has no NULL check, so it suits only columns that always hold a millisecond value;
     * getDateTimeOrNull handles nullable columns.
     */
    protected final DateTime getDateTime(Cursor $this$getDateTime, String column) {
        Intrinsics.checkParameterIsNotNull($this$getDateTime, "$this$getDateTime");
        Intrinsics.checkParameterIsNotNull(column, "column");
        int columnIndex = $this$getDateTime.getColumnIndex(column);
        return new DateTime($this$getDateTime.getLong(columnIndex));
    }

    protected final DateTime getDateTimeOrNull(Cursor $this$getDateTimeOrNull, String column) {
        Intrinsics.checkParameterIsNotNull($this$getDateTimeOrNull, "$this$getDateTimeOrNull");
        Intrinsics.checkParameterIsNotNull(column, "column");
        int columnIndex = $this$getDateTimeOrNull.getColumnIndex(column);
        return !$this$getDateTimeOrNull.isNull(columnIndex) ? new DateTime($this$getDateTimeOrNull.getLong(columnIndex)) : null;
    }

    /**
     * Reads a comma-separated list of constant names; NULL gives an empty set. The method's own
     * type parameter T shadows the class's model type.
     */
    protected final <T extends Enum<T>> EnumSet<T> getEnumSet(Cursor $this$getEnumSet, String column, Class<T> enumClass) {
        Intrinsics.checkParameterIsNotNull($this$getEnumSet, "$this$getEnumSet");
        Intrinsics.checkParameterIsNotNull(column, "column");
        Intrinsics.checkParameterIsNotNull(enumClass, "enumClass");
        int columnIndex = $this$getEnumSet.getColumnIndex(column);
        EnumSet<T> set;
        if (!$this$getEnumSet.isNull(columnIndex)) {
            String string = $this$getEnumSet.getString(columnIndex);
            Intrinsics.checkExpressionValueIsNotNull(string, "getString(columnIndex)");
            // Splits on commas and drops blank pieces; for example, "X,,Y" yields the names X and
            // Y, and a name that is not a constant is left out of the set.
            Iterable<String> parts = kotlin.text.StringsKt.split(string, new String[]{","}, false, 0);
            List<String> nonBlank = new ArrayList<>();
            for (String part : parts) {
                if (!kotlin.text.StringsKt.isBlank((CharSequence) part)) {
                    nonBlank.add(part);
                }
            }
            set = EnumSet.noneOf(enumClass);
            // values that do not name a constant are skipped
            for (String name : nonBlank) {
                T value = (T) EnumParser.valueOfOrDefault(enumClass, name, null);
                if (value != null) {
                    set.add(value);
                }
            }
            Intrinsics.checkExpressionValueIsNotNull(set, "getString(columnIndex).s\u2026ll)\n                    }");
        } else {
            set = EnumSet.noneOf(enumClass);
            Intrinsics.checkExpressionValueIsNotNull(set, "EnumSet.noneOf(enumClass)");
        }
        return set;
    }

    protected final Double getDoubleOrNull(Cursor $this$getDoubleOrNull, String column) {
        Intrinsics.checkParameterIsNotNull($this$getDoubleOrNull, "$this$getDoubleOrNull");
        Intrinsics.checkParameterIsNotNull(column, "column");
        int columnIndex = $this$getDoubleOrNull.getColumnIndex(column);
        return !$this$getDoubleOrNull.isNull(columnIndex) ? $this$getDoubleOrNull.getDouble(columnIndex) : null;
    }

    /**
     * Reads milliseconds with no NULL check, unlike getDurationOrNull.
     */
    protected final Duration getDuration(Cursor $this$getDuration, String column) {
        Intrinsics.checkParameterIsNotNull($this$getDuration, "$this$getDuration");
        Intrinsics.checkParameterIsNotNull(column, "column");
        Duration duration = Duration.millis($this$getDuration.getLong($this$getDuration.getColumnIndex(column)));
        Intrinsics.checkExpressionValueIsNotNull(duration, "Duration.millis(getLong(columnIndex))");
        return duration;
    }

    protected final Duration getDurationOrNull(Cursor $this$getDurationOrNull, String column) {
        Intrinsics.checkParameterIsNotNull($this$getDurationOrNull, "$this$getDurationOrNull");
        Intrinsics.checkParameterIsNotNull(column, "column");
        int columnIndex = $this$getDurationOrNull.getColumnIndex(column);
        return !$this$getDurationOrNull.isNull(columnIndex) ? Duration.millis($this$getDurationOrNull.getLong(columnIndex)) : null;
    }

    protected final Integer getIntOrNull(Cursor $this$getIntOrNull, String column) {
        Intrinsics.checkParameterIsNotNull($this$getIntOrNull, "$this$getIntOrNull");
        Intrinsics.checkParameterIsNotNull(column, "column");

        int columnIndex = $this$getIntOrNull.getColumnIndex(column);
        return !$this$getIntOrNull.isNull(columnIndex) ? $this$getIntOrNull.getInt(columnIndex) : null;
    }

    /**
     * A non-NULL value must be text that LocalDate.parse accepts, otherwise that call throws.
     */
    protected final LocalDate getLocalDateOrNull(Cursor $this$getLocalDateOrNull, String column) {
        Intrinsics.checkParameterIsNotNull($this$getLocalDateOrNull, "$this$getLocalDateOrNull");
        Intrinsics.checkParameterIsNotNull(column, "column");
        int columnIndex = $this$getLocalDateOrNull.getColumnIndex(column);
        return !$this$getLocalDateOrNull.isNull(columnIndex) ? LocalDate.parse($this$getLocalDateOrNull.getString(columnIndex)) : null;
    }

    /**
     * Parses a comma-separated list of longs; NULL gives an empty list, and blank or non-numeric
     * pieces are dropped.
     */
    protected final List<Long> getLongListOrEmpty(Cursor $this$getLongListOrEmpty, String column) {
        Intrinsics.checkParameterIsNotNull($this$getLongListOrEmpty, "$this$getLongListOrEmpty");
        Intrinsics.checkParameterIsNotNull(column, "column");
        int columnIndex = $this$getLongListOrEmpty.getColumnIndex(column);
        List<Long> list;
        if (!$this$getLongListOrEmpty.isNull(columnIndex)) {
            String string = $this$getLongListOrEmpty.getString(columnIndex);
            Intrinsics.checkExpressionValueIsNotNull(string, "getString(columnIndex)");
            Iterable<String> parts = kotlin.text.StringsKt.split(string, new String[]{","}, false, 0);
            List<String> nonBlank = new ArrayList<>();
            for (String part : parts) {
                if (!kotlin.text.StringsKt.isBlank((CharSequence) part)) {
                    nonBlank.add(part);
                }
            }
            list = new ArrayList<>();
            // entries that are not numbers are skipped
            for (String part : nonBlank) {
                // toLongOrNull does not trim, so a piece such as " 2" with a leading space is
                // dropped just like "x"; for example, "1,,x,3" yields [1, 3].
                Long value = kotlin.text.StringsKt.toLongOrNull(part);
                if (value != null) {
                    list.add(value);
                }
            }
        } else {
            list = kotlin.collections.CollectionsKt.emptyList();
        }
        return list;
    }

    protected final Long getLongOrNull(Cursor $this$getLongOrNull, String column) {
        Intrinsics.checkParameterIsNotNull($this$getLongOrNull, "$this$getLongOrNull");
        Intrinsics.checkParameterIsNotNull(column, "column");

        int columnIndex = $this$getLongOrNull.getColumnIndex(column);
        return !$this$getLongOrNull.isNull(columnIndex) ? $this$getLongOrNull.getLong(columnIndex) : null;
    }

    /**
     * Splits on commas and drops only trailing empty pieces, keeping inner ones; NULL, an empty
     * string or only commas give an empty list.
     */
    protected final List<String> getStringListOrEmpty(Cursor $this$getStringListOrEmpty, String column) {
        Intrinsics.checkParameterIsNotNull($this$getStringListOrEmpty, "$this$getStringListOrEmpty");
        Intrinsics.checkParameterIsNotNull(column, "column");

        int columnIndex = $this$getStringListOrEmpty.getColumnIndex(column);
        if (!$this$getStringListOrEmpty.isNull(columnIndex)) {
            String string = $this$getStringListOrEmpty.getString(columnIndex);
            Intrinsics.checkExpressionValueIsNotNull(string, "getString(columnIndex)");
            List<String> parts = new kotlin.text.Regex(",").split(string, 0);
            // drop trailing empty entries
            if (!parts.isEmpty()) {
                ListIterator<String> iterator = parts.listIterator(parts.size());
                while (iterator.hasPrevious()) {
                    if (iterator.previous().length() != 0) {
                        // Walking backward, previous() returns the last non-empty piece and
                        // nextIndex() is then its index, so that index plus one pieces are kept;
                        // for example, "a,,b,," keeps ["a", "", "b"].
                        return kotlin.collections.CollectionsKt.take((Iterable) parts, iterator.nextIndex() + 1);
                    }
                }
            }
        }
        return kotlin.collections.CollectionsKt.emptyList();
    }

    protected final String getStringOrNull(Cursor $this$getStringOrNull, String column) {
        Intrinsics.checkParameterIsNotNull($this$getStringOrNull, "$this$getStringOrNull");
        Intrinsics.checkParameterIsNotNull(column, "column");

        int columnIndex = $this$getStringOrNull.getColumnIndex(column);
        return !$this$getStringOrNull.isNull(columnIndex) ? $this$getStringOrNull.getString(columnIndex) : null;
    }

    /**
     * A non-NULL value must be in the standard UUID text form, otherwise UUID.fromString throws.
     */
    protected final UUID getUuidOrNull(Cursor $this$getUuidOrNull, String column) {
        Intrinsics.checkParameterIsNotNull($this$getUuidOrNull, "$this$getUuidOrNull");
        Intrinsics.checkParameterIsNotNull(column, "column");
        int columnIndex = $this$getUuidOrNull.getColumnIndex(column);
        return !$this$getUuidOrNull.isNull(columnIndex) ? UUID.fromString($this$getUuidOrNull.getString(columnIndex)) : null;
    }

    /**
     * Builds operations for callers that assemble their own batches, reached through the static
     * companion field.
     */
    public static final class OperationFactory {
        private OperationFactory() {
        }

        /**
         * Targets whatever URI is passed in, not a DAO's own URI, and selects the row by _id only,
         * with no version check.
         */
        public final ContentProviderOperation newDeleteOperation(Uri uri, long id) {
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            var operation = ContentProviderOperation.newDelete(uri)
                    .withSelection("_id = ?", new String[]{String.valueOf(id)}).build();
            Intrinsics.checkExpressionValueIsNotNull(operation, "ContentProviderOperation\u2026                 .build()");
            return operation;
        }
    }

}
