/*
 * Reads and writes DVIR area rows through the content resolver, and builds batched provider
 * operations for an area and its points. Reading an area also loads its points through the point
 * helper and sorts them by index. Writing goes through addOperations: the area's own operation is
 * appended first, and its index in the list is then used when building point operations. Points
 * are matched against the area's stored points. Matched points are updated, unmatched points are
 * inserted, and stored points that are absent from the model get delete operations.
 * addInsertOperations builds a separate all-insert chain for an area whose parent form is created
 * in the same batch.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.LongSparseArray;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dao.ModelContentDao;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DvirAreaDbHelper extends ModelContentDao {

    /**
     * Used both to load an area's points when reading and to build point insert, update and lookup
     * operations when writing.
     */
    private final DvirPointProvider pointDbHelper;

    public DvirAreaDbHelper(Context context, DvirPointProvider dvirPointDbHelper) {
        super(context, ProviderContract.DvirAreaTable.getUri(), ProviderContract.DvirAreaTable.getColumns());
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dvirPointDbHelper, "dvirPointDbHelper");
        pointDbHelper = dvirPointDbHelper;
    }

    /**
     * These overrides adapt the generic IModel contract to the typed methods below; passing any
     * model that is not a DvirArea fails at the cast.
     */
    @Override
    public ContentValues toContentValues(IModel model) {
        return toValues((DvirArea) model);
    }

    @Override
    public void addInsertOperation(List list, IModel model) {
        addOperations(list, (DvirArea) model);
    }

    @Override
    public void addOperation(List list, IModel model, boolean isLocalUpdate, boolean isServerUpdate) {
        addOperations(list, (DvirArea) model, isLocalUpdate, isServerUpdate);
    }

    @Override
    public IModel fromCursor(Cursor cursor) {
        return (IModel) readArea(cursor);
    }

    /**
     * Builds the area from the common columns plus its own, then attaches its points, so each read
     * also runs one point query.
     */
    public DvirArea readArea(Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        DvirArea area = new DvirArea();
        readCommonFields(cursor, area);

        String colValue = cursor.getString(cursor.getColumnIndex("name"));
        // Fails fast with an exception if the name column is null, so stored areas must always
        // have a name.
        Intrinsics.checkExpressionValueIsNotNull(colValue, "cursor.getString(cursor\n…(DbDvirArea.COLUMN_NAME))");
        area.setName(colValue);
        area.setDvirFormId(cursor.getLong(cursor.getColumnIndex("dvir_form_id")));
        area.setIndex(cursor.getInt(cursor.getColumnIndex("order_index")));

        // Sort a copy so the list returned by the point helper is left untouched
        List<DvirPoint> points = new ArrayList<>(pointDbHelper.getPointsForArea(area.getId()));
        // Sorting is skipped for zero or one point, since there is nothing to reorder.
        if (points.size() > 1) {
            CollectionsKt.sortWith(points, new DvirPointOrderComparator());
        }

        area.getDvirPoints().addAll(points);
        return area;
    }

    public ContentValues toValues(DvirArea area) {
        Intrinsics.checkParameterIsNotNull(area, "model");
        ContentValues values = commonValues(area);

        values.put("name", area.getName());
        values.put("dvir_form_id", area.getDvirFormId());
        values.put("order_index", area.getIndex());

        return values;
    }

    /**
     * Areas are linked by the form's id value, which serves as its local id, and come back
     * in order_index order.
     */
    public final List<DvirArea> getAreasForForm(DvirForm dvirForm) {
        Intrinsics.checkParameterIsNotNull(dvirForm, "dvirForm");
        Cursor cursor = getContentResolver().query(
                ProviderContract.DvirAreaTable.getUri(),
                null,
                "dvir_form_id =?",
                new String[] {String.valueOf(dvirForm.getId()) } ,
                "order_index ASC"
        );

        // queryList turns every row of the cursor into an area via fromCursor, so each area in the
        // result also loads its own points.
        return queryList(cursor);
    }

    /**
     * Matching by server id wins. Only if that finds nothing, or there is no server id, is the
     * area matched by form id plus name.
     */
    public final DvirArea findExistingArea(DvirArea dvirArea) {
        Intrinsics.checkParameterIsNotNull(dvirArea, "dvirArea");
        DvirArea existingArea = null;
        // A serverId of zero or less means no server id, so the server lookup is skipped.
        if (dvirArea.getServerId() > 0) {
            existingArea = (DvirArea) findByServerId(dvirArea.getServerId());
        }
        if (existingArea == null) {
            existingArea = findByFormAndName(dvirArea.getDvirFormId(), dvirArea.getName());
        }
        return existingArea;
    }

    /**
     * Same lookup as findByFormAndName with the same arguments.
     */
    public final DvirArea findByName(long formId, String dvirAreaName) {
        return findByFormAndName(formId, dvirAreaName);
    }

    public final DvirArea findByFormAndName(long formId, String dvirAreaName) {
        Intrinsics.checkParameterIsNotNull(dvirAreaName, "dvirAreaName");
        String[] args = new String[] {String.valueOf(formId), dvirAreaName};
        Cursor cursor = getContentResolver().query(
                getUri(),
                null,
                "dvir_form_id=? AND name=?",
                args,
                null
        );

        // Only the first matching row is returned, so if two areas in one form share a name,
        // whichever row the cursor yields first wins.
        return (DvirArea)queryFirst(cursor);
    }

    public void addOperations(List<ContentProviderOperation> operations, DvirArea area) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(area, "model");

        super.addInsertOperation(operations, area);
        // After the super call, the last index in the list is taken as the area's operation, and
        // the point operations refer back to it.
        addPointOperations(operations, area, operations.size() - 1);
    }

    public void addOperations(List<ContentProviderOperation> operations, DvirArea area, boolean isLocalUpdate, boolean isServerUpdate) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(area, "model");

        super.addOperation(operations, area, isLocalUpdate, isServerUpdate);
        addPointOperations(operations, area, operations.size() - 1);
    }

    /**
     * Stored points are indexed by id. Each model point that ends up with an id is removed from
     * that index, and whatever remains afterwards is deleted.
     */
    private final void addPointOperations(List<ContentProviderOperation> operations, DvirArea area, int areaInsertOperationIndex) {
        List<DvirPoint> existingPoints = pointDbHelper.getPointsForArea(area.getId());
        LongSparseArray existingOps = new LongSparseArray(existingPoints.size());
        for(DvirPoint point : existingPoints) {
            existingOps.put(point.getId(), point);
        }

        for (DvirPoint point : area.getDvirPoints()) {
            // Every point is pointed at the area's id before the checks below, so a new
            // area's points carry 0 here.
            point.setDvirAreaId(area.getId());

            // A point without a local id may still match a stored row. Adopting that row's id
            // turns the point into an update instead of a duplicate insert.
            if (point.getId() == 0L) {
                DvirPoint existingPoint = pointDbHelper.findExistingPoint(point);
                if (existingPoint != null) {
                    point.setId(existingPoint.getId());
                }
            }

            if (point.getId() > 0L) {
                pointDbHelper.addUpdateOperation(operations, point);
                existingOps.remove(point.getId());
            } else {
                // New points are marked DIRTY before being queued.
                point.setRestState(RestState.DIRTY);
                // An area id of 0 means the area itself is new, so the point is handed the index
                // of the area's operation in the batch instead of a stored area id.
                if (point.getDvirAreaId() == 0L) {
                    pointDbHelper.addPointOperation(operations, point, areaInsertOperationIndex);
                } else {
                    pointDbHelper.addInsertOperation(operations, point);
                }
            }
        }

        // Stored points that are no longer part of the area get deleted
        int remainingCount = existingOps.size();
        for (int i = 0; i < remainingCount; i++) {
            // The key here is the stored point's id, and that id is what the delete operation
            // targets.
            long createdAt = existingOps.keyAt(i);
            operations.add(ModelContentDao.companion.newDeleteOperation(pointDbHelper.getUri(), createdAt));
        }

    }

    /**
     * The area insert takes dvir_form_id from the result of the operation at
     * areaInsertOperationIndex, so that index must point at the parent form's insert earlier in
     * the same list. For example, if the form insert sits at index 2, this area's dvir_form_id
     * comes from operation 2's result.
     */
    public final void addInsertOperations(List<ContentProviderOperation> operations, DvirArea area, int areaInsertOperationIndex) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(area, "model");

        ContentProviderOperation areaInsert = ContentProviderOperation.newInsert(getUri())
                .withValues(toValues(area))
                .withValueBackReference("dvir_form_id", areaInsertOperationIndex)
                .build();
        Intrinsics.checkExpressionValueIsNotNull(areaInsert, "ContentProviderOperation…\n                .build()");
        operations.add(areaInsert);
        // This is the index of the area insert just appended, and every point operation below
        // refers back to it.
        int areaRefId = operations.size() - 1;


        for(DvirPoint point : area.getDvirPoints()) {
            pointDbHelper.addPointOperation(operations, point, areaRefId);
        }
    }
}
