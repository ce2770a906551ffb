/*
 * Records work order check-in and check-out periods, each row holding both times as millis, the
 * user's email and the work order id. An open period has a check-in above zero and a check-out
 * equal to zero. findOpen looks for any such row, while findOpenByWorkOrder limits the search to
 * one work order and puts the earliest check-in first. Reads and writes cover only these columns
 * and _id, without the base class common fields.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.model.impl.WorkOrderCheckInOut;
import com.solnonia.vtlib.provider.ProviderContract;

import java.util.List;

public final class WorkOrderCheckInOutProvider extends ModelContentDao {
    public WorkOrderCheckInOutProvider(Context context) {
        super(context, ProviderContract.WorkOrderCheckInOutTable.getUri(), ProviderContract.WorkOrderCheckInOutTable.getColumns());
    }

    /**
     * The _id is set here directly because no common fields are read for this table.
     */
    public WorkOrderCheckInOut cursorToCheckInOut(Cursor cursor) {
        WorkOrderCheckInOut workOrderCheckInOut = new WorkOrderCheckInOut();
        workOrderCheckInOut.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        workOrderCheckInOut.setCheckInTime(getDateTime(cursor, "check_in"));
        workOrderCheckInOut.setCheckOutTime(getDateTime(cursor, "check_out"));
        workOrderCheckInOut.setUserEmail(cursor.getString(cursor.getColumnIndex("user_email")));
        workOrderCheckInOut.setWorkOrderId(cursor.getLong(cursor.getColumnIndex("workorder_id")));
        return workOrderCheckInOut;
    }

    @Override
    public IModel fromCursor(Cursor cursor) {
        return cursorToCheckInOut(cursor);
    }

    /**
     * Returns the first open row across all work orders with no sort order, so when several are
     * open, which one comes back is up to the provider.
     */
    public final WorkOrderCheckInOut findOpen() {
        return (WorkOrderCheckInOut) queryFirst(getContentResolver().query(ProviderContract.WorkOrderCheckInOutTable.getUri(), null, "check_in > ? AND check_out = ?", new String[]{"0", "0"}, null));
    }

    /**
     * Sorting by check_in ascending makes the earliest open period win when more than one is open
     * for the same work order.
     */
    public final WorkOrderCheckInOut findOpenByWorkOrder(WorkOrder workOrder) {
        return (WorkOrderCheckInOut) queryFirst(getContentResolver().query(ProviderContract.WorkOrderCheckInOutTable.getUri(), null, "workorder_id = ? AND check_in > 0 AND check_out = 0", new String[]{String.valueOf(workOrder.getId())}, "check_in ASC"));
    }

    public final List<WorkOrderCheckInOut> findByWorkOrder(WorkOrder workOrder) {
        return (List<WorkOrderCheckInOut>) queryList(getContentResolver().query(ProviderContract.WorkOrderCheckInOutTable.getUri(), null, "workorder_id=?", new String[]{String.valueOf(workOrder.getId())}, "check_in ASC"));
    }

    /**
     * Both times are dereferenced, so neither may be null. A still-open period is written with a
     * check-out time whose millis are 0, which is what the open queries match.
     */
    public ContentValues checkInOutToValues(WorkOrderCheckInOut model) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("check_in", Long.valueOf(model.getCheckInTime().getMillis()));
        contentValues.put("check_out", Long.valueOf(model.getCheckOutTime().getMillis()));
        contentValues.put("user_email", model.getUserEmail());
        contentValues.put("workorder_id", Long.valueOf(model.getWorkOrderId()));
        return contentValues;
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return checkInOutToValues((WorkOrderCheckInOut) model);
    }
}
