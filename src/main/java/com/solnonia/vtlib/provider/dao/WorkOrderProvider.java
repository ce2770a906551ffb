/*
 * Persists work orders together with their child rows: field values go to a separate field table
 * and media go through the injected WorkOrderMediaDbHelperProvider. Reading a row also queries
 * both child sources by the work order's id, so each cursorToWorkOrder call issues extra queries.
 * Writes are batched as ContentProviderOperations, the work order first and its children after,
 * and the children take the parent's operation index. Deleting by id or server id first removes
 * the signature file named in the row, then the row. Listings by user skip DELETING rows and split
 * on whether complete_time is zero.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.ProviderContract;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.joda.time.Duration;

public final class WorkOrderProvider extends ModelContentDao {
    /**
     * Used unconditionally by reads and writes, so it must not be null.
     */
    private final WorkOrderMediaDbHelperProvider mediaDbHelper;

    public WorkOrderProvider(Context context, WorkOrderMediaDbHelperProvider workOrderMediaDbHelper) {
        super(context, ProviderContract.WorkOrderContract.getUri(), ProviderContract.WorkOrderContract.getColumns());
        this.mediaDbHelper = workOrderMediaDbHelper;
    }

    /**
     * The media and field lookups come last and are keyed on workOrder.getId(), after the common
     * fields have been read.
     */
    public WorkOrder cursorToWorkOrder(Cursor cursor) {
        WorkOrder workOrder = new WorkOrder();
        readCommonFields(cursor, workOrder);
        workOrder.setActualStartTime(getDateTime(cursor, "actual_start_time"));
        workOrder.setActualStopTime(getDateTime(cursor, "actual_stop_time"));
        String comment = cursor.getString(cursor.getColumnIndex("comment"));
        workOrder.setComment(comment);
        workOrder.setCompletedTime(getDateTime(cursor, "complete_time"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        workOrder.setDescription(description);
        workOrder.setJobSiteId(cursor.getLong(cursor.getColumnIndex("jobsite_id")));
        workOrder.setRequestedStartTime(getDateTime(cursor, "requested_start_time"));
        workOrder.setSignatureFilename(getStringOrNull(cursor, "signature_filename"));
        // An empty total time worked reads as zero, the value a new WorkOrder starts with.
        workOrder.setTotalTimeWorked(getDuration(cursor, "total_time_worked"));
        workOrder.setUserServerId(getLongOrNull(cursor, "user_id"));
        workOrder.setViewTimeStamp(getDateTime(cursor, "view_timestamp"));
        // The helper's result is copied into a new mutable list, so later edits to the work
        // order's media do not depend on that collection allowing changes.
        workOrder.setMedia(kotlin.collections.CollectionsKt.toMutableList((Collection) this.mediaDbHelper.getMediaForReference(workOrder.getId())));
        workOrder.setFields(FieldValueHelper.INSTANCE.queryFieldMap(getContentResolver(), ProviderContract.WorkOrderContract.getFieldUri(), "workorder_id", workOrder.getId()));
        return workOrder;
    }

    @Override
    public IModel fromCursor(Cursor cursor) {
        return cursorToWorkOrder(cursor);
    }

    /**
     * Complete means a complete_time above zero. Because workOrderToValues always writes
     * complete_time as millis, an unfinished order must carry a completed time of epoch 0 to show
     * up as incomplete.
     */
    public final List<WorkOrder> findCompleteByUser(long userId) {
        return queryList(getContentResolver().query(ProviderContract.WorkOrderContract.getUri(), null, "user_id=? and rest_state!=? and complete_time>0", new String[]{String.valueOf(userId), RestState.DELETING.name()}, null));
    }

    /**
     * Complement of findCompleteByUser for the same user, also skipping DELETING rows; a negative
     * complete_time matches neither query.
     */
    public final List<WorkOrder> findIncompleteByUser(long userId) {
        return queryList(getContentResolver().query(ProviderContract.WorkOrderContract.getUri(), null, "user_id=? and rest_state!=? and complete_time=0", new String[]{String.valueOf(userId), RestState.DELETING.name()}, null));
    }

    public final String getSignatureFilenameById(long id) {
        return getSignatureFilename(id, "_id");
    }

    public final String getSignatureFilenameByServerId(long serverId) {
        return getSignatureFilename(serverId, "server_id");
    }

    /**
     * Queues the work order's insert, then inserts for its fields and media. Example: with 3
     * operations already queued, the work order's insert lands at index 3, so size is 3. The field
     * and media operations receive 3 as the index of the parent insert.
     */
    public void addWorkOrderOperations(List<ContentProviderOperation> operations, WorkOrder model) {
        super.addInsertOperation(operations, model);
        // Index of the work order's own operation, used as back reference by the child rows.
        int size = operations.size() - 1;
        FieldValueHelper.INSTANCE.insertFields(operations, getContentResolver(), ProviderContract.WorkOrderContract.getFieldUri(), "workorder_id", model, size);
        this.mediaDbHelper.addMediaOperations(operations, model.getMedia(), model.getId(), size);
    }

    /**
     * Keeps the same ordering for an insert or update controlled by the flags. Fields are replaced
     * using only the model and get no operation index, while media still receives the index of the
     * work order's operation.
     */
    public void addWorkOrderOperationsWithFlags(List<ContentProviderOperation> operations, WorkOrder model, boolean allowInsert, boolean allowUpdate) {
        super.addOperation(operations, model, allowInsert, allowUpdate);
        int size = operations.size() - 1;
        FieldValueHelper.INSTANCE.replaceFields(operations, getContentResolver(), ProviderContract.WorkOrderContract.getFieldUri(), "workorder_id", model);
        this.mediaDbHelper.addMediaOperations(operations, model.getMedia(), model.getId(), size);
    }

    @Override
    public void addInsertOperation(List operations, IModel model) {
        addWorkOrderOperations(operations, (WorkOrder) model);
    }

    @Override
    public void addOperation(List operations, IModel model, boolean allowInsert, boolean allowUpdate) {
        addWorkOrderOperationsWithFlags(operations, (WorkOrder) model, allowInsert, allowUpdate);
    }

    /**
     * The signature file goes first because its path is read from the row, which is gone after the
     * delete; the result of the file deletion is ignored.
     */
    @Override
    public int deleteById(long id) {
        deleteFile(getSignatureFilenameById(id));
        return super.deleteById(id);
    }

    @Override
    public int deleteByServerId(long serverId) {
        deleteFile(getSignatureFilenameByServerId(serverId));
        return super.deleteByServerId(serverId);
    }

    /**
     * True only when a path is given, the file exists and deletion succeeds; a null path or a
     * missing file gives false.
     */
    private final boolean deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    /**
     * idSelection is concatenated into the selection, so it must be a column name such as _id or
     * server_id, while the id itself is bound as an argument. The result is null when there is no
     * cursor, no matching row or a null column value.
     */
    public final String getSignatureFilename(long id, String idSelection) {
        Cursor cursor = getContentResolver().query(ProviderContract.WorkOrderContract.getUri(), new String[]{"signature_filename"}, idSelection + "=?", new String[]{String.valueOf(id)}, null);
        String filename = (String) null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                filename = cursor.getString(0);
            }
            cursor.close();
        }
        return filename;
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return workOrderToValues((WorkOrder) model);
    }

    /**
     * Every DateTime getter is dereferenced, so the actual start and stop, completed, requested
     * start and view times must all be non-null; total_time_worked is stored as the Duration's
     * millis.
     */
    public ContentValues workOrderToValues(WorkOrder model) {
        ContentValues commonValues = commonValues(model);
        commonValues.put("actual_start_time", Long.valueOf(model.getActualStartTime().getMillis()));
        commonValues.put("actual_stop_time", Long.valueOf(model.getActualStopTime().getMillis()));
        commonValues.put("comment", model.getComment());
        commonValues.put("complete_time", Long.valueOf(model.getCompletedTime().getMillis()));
        commonValues.put("description", model.getDescription());
        commonValues.put("jobsite_id", Long.valueOf(model.getJobSiteId()));
        commonValues.put("requested_start_time", Long.valueOf(model.getRequestedStartTime().getMillis()));
        // A null signature filename, like a null user id below, is written as an explicit SQL
        // NULL, so an update clears any earlier value instead of leaving it.
        if (model.getSignatureFilename() == null) {
            commonValues.putNull("signature_filename");
        } else {
            commonValues.put("signature_filename", model.getSignatureFilename());
        }
        Duration duration = model.getTotalTimeWorked();
        commonValues.put("total_time_worked", Long.valueOf(duration.getMillis()));
        if (model.getUserServerId() == null) {
            commonValues.putNull("user_id");
        } else {
            commonValues.put("user_id", model.getUserServerId());
        }
        commonValues.put("view_timestamp", Long.valueOf(model.getViewTimeStamp().getMillis()));
        return commonValues;
    }
}
