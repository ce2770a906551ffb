/*
 * Maps DVIR inspection points between content-provider rows and DvirPoint models, and emits
 * batched write operations that keep each point's media in step. Each write path adds the point's
 * own operation first and then the media operations, which take the position of that last
 * operation as their back-reference target. Enum columns are read back by constant name and the
 * value column as the TriStateValue's text, and reading a point loads its media with one extra
 * query. Lookups find a point by server id, by name within an area, or as the latest earlier
 * answered point of the same area and point name for a piece of equipment.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.form.model.DvirPointType;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.model.impl.DvirPointSeverity;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.util.EnumParser;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

/**
 * Data access for DVIR points; each point's media rows reference the point's id.
 */
public final class DvirPointProvider extends ModelContentDao<DvirPoint> {

    /**
     * Reads and writes the media rows attached to each point.
     */
    private final DvirPointMediaDbHelper pointMediaDbHelper;

    public DvirPointProvider(Context context, DvirPointMediaDbHelper dvirPointMediaDbHelper) {
        super(context, ProviderContract.DvirPointTable.getUri(), ProviderContract.DvirPointTable.getColumns());
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dvirPointMediaDbHelper, "dvirPointMediaDbHelper");
        this.pointMediaDbHelper = dvirPointMediaDbHelper;
    }

    /**
     * Builds one point from the current row, then runs one more query for its media.
     */
    @Override
    public DvirPoint fromCursor(Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        DvirPoint dvirPoint = new DvirPoint();
        readCommonFields(cursor, dvirPoint);
        dvirPoint.setDvirAreaId(cursor.getLong(cursor.getColumnIndex("area_id")));
        dvirPoint.setComment(cursor.getString(cursor.getColumnIndex("comment")));
        if (!cursor.isNull(cursor.getColumnIndex("type"))) {
            String typeName = cursor.getString(cursor.getColumnIndex("type"));
            Intrinsics.checkExpressionValueIsNotNull(typeName, "typeName");
            // DvirPointType.valueOf throws IllegalArgumentException for a name with no matching
            // constant, and here, unlike for value, nothing catches it.
            dvirPoint.setType(DvirPointType.valueOf(typeName));
        }
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // A NULL name column fails this check.
        Intrinsics.checkExpressionValueIsNotNull(name, "cursor.getString(cursor.…DbDvirPoint.COLUMN_NAME))");
        dvirPoint.setName(name);
        dvirPoint.setIndex(cursor.getInt(cursor.getColumnIndex("order_index")));
        dvirPoint.setRepairComment(cursor.getString(cursor.getColumnIndex("repair_comment")));
        dvirPoint.setRepairOrderNumber(cursor.getString(cursor.getColumnIndex("repair_order_number")));
        if (!cursor.isNull(cursor.getColumnIndex("repaired"))) {
            // Text that names no RepairedStatus constant becomes null instead of throwing.
            dvirPoint.setRepairedStatus(EnumParser.valueOfOrDefault(DvirPoint.RepairedStatus.class, cursor.getString(cursor.getColumnIndex("repaired")), null));
        }
        // Cleared first, so a value the parser rejects leaves the point with no value.
        dvirPoint.setValue((TriStateValue) null);
        // An IllegalArgumentException from TriStateValue.fromValue is swallowed, and the point is
        // still returned with a null value.
        try {
            String value = cursor.getString(cursor.getColumnIndex("value"));
            if (value != null) {
                dvirPoint.setValue(TriStateValue.Companion.fromValue(value));
            }
        } catch (IllegalArgumentException ignored) {
        }
        if (!cursor.isNull(cursor.getColumnIndex("severity"))) {
            String severityName = cursor.getString(cursor.getColumnIndex("severity"));
            Intrinsics.checkExpressionValueIsNotNull(severityName, "enumName");
            // As with type, an unknown severity name throws from valueOf.
            dvirPoint.setSeverity(DvirPointSeverity.valueOf(severityName));
        }
        if (!cursor.isNull(cursor.getColumnIndex("timestamp"))) {
            // The timestamp column holds epoch milliseconds, the same unit findLatestPoint
            // compares against.
            dvirPoint.setTimestamp(new DateTime(cursor.getLong(cursor.getColumnIndex("timestamp"))));
        }
        // The loaded media are put into a mutable list before being set on the point.
        dvirPoint.setMedia(CollectionsKt.toMutableList(this.pointMediaDbHelper.getMediaForReference(dvirPoint.getId())));
        return dvirPoint;
    }

    /**
     * Nullable fields go through putValue; value is stored as the TriStateValue's own text, or
     * null when unset.
     */
    @Override
    public ContentValues toContentValues(DvirPoint dvirPoint) {
        Intrinsics.checkParameterIsNotNull(dvirPoint, "model");
        ContentValues commonValues = commonValues(dvirPoint);
        commonValues.put("area_id", Long.valueOf(dvirPoint.getDvirAreaId()));
        commonValues.put("comment", dvirPoint.getComment());
        putValue(commonValues, "type", dvirPoint.getType());
        commonValues.put("name", dvirPoint.getName());
        commonValues.put("order_index", Integer.valueOf(dvirPoint.getIndex()));
        commonValues.put("repair_comment", dvirPoint.getRepairComment());
        commonValues.put("repair_order_number", dvirPoint.getRepairOrderNumber());
        putValue(commonValues, "repaired", dvirPoint.getRepairedStatus());
        TriStateValue value = dvirPoint.getValue();
        commonValues.put("value", value != null ? value.getValue() : null);
        putValue(commonValues, "severity", dvirPoint.getSeverity());
        putValue(commonValues, "timestamp", dvirPoint.getTimestamp());
        return commonValues;
    }

    /**
     * Inserts the point and then its media; media of a point with id 0 back-reference this insert,
     * which is the last operation when they are added.
     */
    @Override
    public void addInsertOperation(List<ContentProviderOperation> operations, DvirPoint dvirPoint) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(dvirPoint, "model");
        super.addInsertOperation(operations, dvirPoint);
        addPointMediaOperations(operations, dvirPoint);
    }

    /**
     * Inserts a point whose area is written earlier in the same batch. When the batch runs, the
     * back reference replaces the area_id from toContentValues with the id produced by the
     * operation at areaOperationIndex.
     */
    public final void addPointOperation(List<ContentProviderOperation> operations, DvirPoint dvirPoint, int areaOperationIndex) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(dvirPoint, "model");
        ContentProviderOperation operation = ContentProviderOperation.newInsert(getUri())
                .withValues(toContentValues(dvirPoint))
                .withValueBackReference("area_id", areaOperationIndex)
                .build();
        Intrinsics.checkExpressionValueIsNotNull(operation, "ContentProviderOperation…\n                .build()");
        operations.add(operation);
        // Called after the add, so the point's insert is the last operation and its index is the
        // one the media back-reference.
        addPointMediaOperations(operations, dvirPoint);
    }

    /**
     * The superclass operation must be the last one added before the media step, since its index
     * is taken from the list size.
     */
    @Override
    public void addOperation(List<ContentProviderOperation> operations, DvirPoint dvirPoint, boolean setDirty, boolean notifyChange) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(dvirPoint, "model");
        super.addOperation(operations, dvirPoint, setDirty, notifyChange);
        addPointMediaOperations(operations, dvirPoint);
    }

    private final void addPointMediaOperations(List<ContentProviderOperation> operations, DvirPoint dvirPoint) {
        // operations.size() - 1 is the operation added just before this call, which is the point's
        // own when this is called right after adding it.
        this.pointMediaDbHelper.addMediaOperations(operations, dvirPoint.getMedia(), dvirPoint.getId(), operations.size() - 1);
    }

    /**
     * Finds the most recent earlier answered point with the same area name and point name on forms
     * for the same equipment. Example: a point stamped at 5000 matches stored rows stamped below
     * 5000 with a non-null value, newest first, and the first is returned; a row with a NULL
     * timestamp never passes the < test.
     */
    public final DvirPoint findLatestPoint(DvirPoint dvirPoint, String dvirAreaName, long equipmentId) {
        Intrinsics.checkParameterIsNotNull(dvirPoint, "dvirPoint");
        Intrinsics.checkParameterIsNotNull(dvirAreaName, "dvirAreaName");
        // The timestamp argument is the point's timestamp in millis, matching the stored timestamp
        // column. A point without a timestamp places no upper bound on the rows.
        DateTime timestamp = dvirPoint.getTimestamp();
        // Argument order follows the placeholders: area name, point name, timestamp bound,
        // equipment id, then DELETING.
        String[] selectionArgs = {dvirAreaName, dvirPoint.getName(), String.valueOf(timestamp != null ? timestamp.getMillis() : Long.MAX_VALUE), String.valueOf(equipmentId), RestState.DELETING.name()};
        ContentResolver contentResolver = getContentResolver();
        Uri uri = ProviderContract.DvirPointTable.getJoinsUri();
        // The join reaches dvir_form only to filter by equipment_id and to skip forms in the
        // DELETING state; the strict < leaves out a row with exactly the same timestamp.
        String query = "SELECT dvirPoint.* FROM (dvir_area dvirArea INNER JOIN dvir_form dvirForm ON dvirArea.dvir_form_id=dvirForm._id) INNER JOIN dvir_point dvirPoint ON dvirPoint.area_id=dvirArea._id WHERE dvirArea.name=? AND dvirPoint.name=? AND dvirPoint.value IS NOT NULL AND dvirPoint.timestamp<? AND dvirForm.equipment_id=? AND dvirForm.rest_state!=? ORDER BY dvirPoint.timestamp DESC";
        return (DvirPoint) queryFirst(contentResolver.query(uri, null, query, selectionArgs, null));
    }

    /**
     * Points of one area in display order, by ascending order_index.
     */
    public final List<DvirPoint> getPointsForArea(long areaId) {
        ContentResolver contentResolver = getContentResolver();
        Uri uri = ProviderContract.DvirPointTable.getUri();
        String selection = "area_id = ?";
        String[] selectionArgs = {String.valueOf(areaId)};
        return queryList(contentResolver.query(uri, null, selection, selectionArgs, "order_index ASC"));
    }

    /**
     * Looks up by server id when one is set, and otherwise falls back to the
     * name within the point's area.
     */
    public final DvirPoint findExistingPoint(DvirPoint dvirPoint) {
        Intrinsics.checkParameterIsNotNull(dvirPoint, "dvirPoint");
        DvirPoint existingPoint = null;
        // If nothing is found by server id, the name lookup still runs, so a point whose server id
        // is not stored locally can still match by name.
        if (dvirPoint.getServerId() > 0) {
            existingPoint = (DvirPoint) findByServerId(Long.valueOf(dvirPoint.getServerId()));
        }
        return existingPoint == null ? getPointByName(dvirPoint.getDvirAreaId(), dvirPoint.getName()) : existingPoint;
    }

    /** As above, with the name lookup made within the given area. */
    public final DvirPoint findExistingPoint(DvirPoint dvirPoint, String dvirAreaName, long dvirAreaId) {
        DvirPoint existingPoint = null;
        if (dvirPoint.getServerId() > 0) {
            existingPoint = (DvirPoint) findByServerId(Long.valueOf(dvirPoint.getServerId()));
        }
        return existingPoint == null ? getPointByName(dvirAreaId, dvirPoint.getName()) : existingPoint;
    }

    /**
     * Same lookup as getPointByName.
     */
    public final DvirPoint findByName(long areaId, String dvirPointName) {
        return getPointByName(areaId, dvirPointName);
    }

    /**
     * Returns a point in the area with exactly this name; if several share it, queryFirst picks
     * one, with no sort order given.
     */
    public final DvirPoint getPointByName(long areaId, String dvirPointName) {
        Intrinsics.checkParameterIsNotNull(dvirPointName, "dvirPointName");
        String[] selectionArgs = {String.valueOf(areaId), dvirPointName};
        return (DvirPoint) queryFirst(getContentResolver().query(getUri(), null, "area_id=? AND name=?", selectionArgs, null));
    }
}
