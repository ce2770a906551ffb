/*
 * Base for syncing one model type stored through a ModelContentDao and the ContentResolver.
 * Fetched server models are matched to local rows (by server id unless findLocalModel is
 * overridden); a model is inserted when no row matches and updated only when its last-changed date
 * is strictly newer. These inserts and updates are queued as ContentProviderOperations and applied
 * in batches. A full sync then deletes local rows whose server id the server no longer returns.
 * The base class takes upload, delete and refresh candidates from per-user DAO queries. Every
 * create, update and delete is recorded in the ModelChanges.Builder, which subclasses read in
 * onSyncComplete.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.api.BaseApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.exceptions.UniqueConstraintViolationException;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.ReadableInstant;

/**
 * Base sync for one model type stored through a ModelContentDao. Throughout, the value returned by
 * getServerId is the one matched against the server_id column, and getId is passed where a
 * local row id is expected.
 */
public abstract class ModelSync<T extends IModel> extends BaseServerSync<T> {
    private final AccountPropertyReader accountPropertyUtil;
    private final ModelContentDao<T> dbHelper;
    private final String tag;
    /**
     * Flush threshold for applyFetchedModels, read once from an integer resource at construction.
     */
    private final int maxOperationsPerBatch;
    private final ContentResolver contentResolver;

    public ModelSync(Context context, AccountHelper accountGeneral, AccountPropertyReader accountPropertyUtil, SyncObjectType type, BaseApi<T> request, ModelContentDao<T> dbHelper, RequestMetricMapper requestMetricDbHelper) {
        super(context, accountGeneral, type, request, requestMetricDbHelper);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(request, "request");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dbHelper, "dbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
        this.accountPropertyUtil = accountPropertyUtil;
        this.dbHelper = dbHelper;
        this.tag = ModelSync.class.getSimpleName();
        this.maxOperationsPerBatch = context.getResources().getInteger(R.integer.max_operations_per_batch);
        ContentResolver contentResolver = context.getContentResolver();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(contentResolver, "context.contentResolver");
        this.contentResolver = contentResolver;
    }

    public final AccountPropertyReader getAccountPropertyUtil() {
        return this.accountPropertyUtil;
    }

    public final ModelContentDao<T> getDbHelper() {
        return this.dbHelper;
    }

    public final int getMaxOperationsPerBatch() {
        return this.maxOperationsPerBatch;
    }

    public final ContentResolver getContentResolver() {
        return this.contentResolver;
    }

    public final Uri getContentUri() {
        return this.dbHelper.getUri();
    }

    // Deletes local models that the server no longer returns in a full sync.
    @Override
    protected void onFullSync(Account account, ModelChanges.Builder<T> updateBuilder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // The whole server list is fetched first; the delete pass below only checks which server
        // ids it contains.
        List<T> serverModels = fetchModels(account, RequestType.FULL_SYNC, updateBuilder);
        long userId = getAccountGeneral().getUserId(account);
        List<T> localModels = this.dbHelper.queryByUserId(userId);
        // Keyed by server id; a duplicate id from the server just replaces the earlier entry,
        // which does not matter because only presence is tested.
        androidx.collection.LongSparseArray serverModelMap = new androidx.collection.LongSparseArray();

        for (T model : serverModels) {
            serverModelMap.put(model.getServerId(), model);
        }

        Iterator<T> localModelIterator = localModels.iterator();

        while (localModelIterator.hasNext()) {
            T localModel = localModelIterator.next();
            // Rows whose getServerId is 0 are kept even when the server lacks them. They have no
            // server_id yet and would otherwise be deleted before their first upload.
            if (localModel.getServerId() != 0L && serverModelMap.get(localModel.getServerId()) == null) {
                // Deletion goes by local id. For example, if the server returns ids 10 and 11 and
                // local rows have 10, 12 and 0, only the row with 12 is deleted.
                this.dbHelper.deleteById(localModel.getId());
                updateBuilder.addDelete(localModel);
            }
        }

    }

    @Override
    protected void applyModelChanges(T model, ModelChanges.Builder<T> updateBuilder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // Only the rest state is persisted here, not the other fields, and the model is then
        // recorded as an update.
        model.setRestState(RestState.NONE);
        this.dbHelper.updateRestState(model);
        updateBuilder.addUpdate(model);
    }

    @Override
    protected void applyFetchedModels(Account account, List<? extends T> serverModels, ModelChanges.Builder<T> updateBuilder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModels, "serverModels");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");

        ArrayList operationList = new ArrayList(serverModels.size());
        T localModel;
        for (T serverModel : serverModels) {
            localModel = this.findLocalModel(serverModel);
            // A model with no local match is inserted and recorded as a create.
            if (localModel == null) {
                this.addInsertOperations(account, operationList, serverModel);
                updateBuilder.addCreate(serverModel);
            } else if (serverModel.getLastChangedDate().compareTo((ReadableInstant) localModel.getLastChangedDate()) > 0) {
                this.addUpdateOperations(account, operationList, localModel, serverModel);
                updateBuilder.addUpdate(serverModel);
            }

            // The check runs after each model and flushes only when the size exceeds the limit.
            // Because one model can queue several operations, a batch can pass the limit by that
            // many; with a limit of 100, the flush comes at 101 or more.
            if (operationList.size() > this.maxOperationsPerBatch) {
                AppUtils.Companion.applyBatch(this.contentResolver, operationList);
                operationList.clear();
            }
        }

        // Applies the remainder, which may be an empty list.
        AppUtils.Companion.applyBatch(this.contentResolver, operationList);
    }

    @Override
    protected void applyUpdate(Account account, T localModelToUpdate, T serverModel, ModelChanges.Builder<T> updateBuilder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(localModelToUpdate, "localModelToUpdate");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // A single update is applied at once rather than joining a larger batch.
        ArrayList operations = new ArrayList(1);
        this.addUpdateOperations(account, operations, localModelToUpdate, serverModel);
        updateBuilder.addUpdate(serverModel);
        AppUtils.Companion.applyBatch(this.getContentResolver(), operations);
    }

    /**
     * Hook for matching a server model to a local row; DriverCalcSync overrides it to fall back on
     * the driver history id.
     */
    protected T findLocalModel(T serverModel) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
        return this.findByServerId(serverModel.getServerId());
    }

    @Override
    protected void applyFetchedModel(Account account, T serverModel, ModelChanges.Builder<T> updateBuilder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // Despite the name, this base version removes the local row that holds the fetched server
        // id and records a delete, and does nothing when no row matches; AssetSync overrides it to
        // upsert instead.
        T existingModel = this.findByServerId(serverModel.getServerId());
        if (existingModel != null) {
            this.dbHelper.deleteByServerId(serverModel.getServerId());
            updateBuilder.addDelete(existingModel);
        }

    }

    @Override
    protected void handleMissingModel(Account account, T localModel, ModelChanges.Builder<T> updateBuilder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(localModel, "localModel");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // Removes by local id, so it also works for rows that have no server id.
        this.dbHelper.deleteById(localModel.getId());
        updateBuilder.addDelete(localModel);
    }

    protected void addUpdateOperations(Account account, List<ContentProviderOperation> operations, T existingModel, T serverModel) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(operations, "operations");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(existingModel, "existingModel");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
        // The server model is changed in place to carry the local id and version number, so the
        // operation targets the existing row. This same object is the one later recorded in the
        // builder and returned to callers.
        serverModel.setId(existingModel.getId());
        serverModel.setVersionNum(existingModel.getVersionNum());
        // The isSameAs result is passed to the DAO as the operation's last flag, together with
        // false.
        boolean unchanged = existingModel.isSameAs(serverModel);
        this.dbHelper.addOperation(operations, serverModel, false, unchanged);
    }

    protected void addInsertOperations(Account account, List<ContentProviderOperation> operations, T serverModel) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(operations, "operations");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
        this.dbHelper.addInsertOperation(operations, serverModel);
    }

    @Override
    protected List<T> getModelsToUpdate(Account account) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        long userId = getAccountGeneral().getUserId(account);
        return this.dbHelper.queryDirtyByUser(userId);
    }

    @Override
    protected List<T> getModelsToDelete(Account account) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        long userId = getAccountGeneral().getUserId(account);
        return this.dbHelper.queryDeletedByUser(userId);
    }

    @Override
    protected List<T> getModelsToRefresh(Account account) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        long userId = getAccountGeneral().getUserId(account);
        // DriverCalcSync overrides this to drop calcs whose driver history has not reached the
        // server.
        return this.dbHelper.queryDirtyUnsynced(userId);
    }

    protected final T findByServerId(long serverId) {
        // The DAO builds the model from the first row of this cursor.
        Cursor cursor = this.contentResolver.query(this.getContentUri(), null, "server_id=?", new String[]{String.valueOf(serverId)}, null);
        return this.dbHelper.queryFirst(cursor);
    }

    /**
     * Returns the long in column 0 of the first matching row, with all columns projected. It
     * returns null when the cursor is null or empty, and closes the cursor itself.
     */
    protected final Long findLocalIdByServerId(long serverId) {
        Cursor cursor = this.contentResolver.query(this.getContentUri(), null, "server_id=?", new String[]{String.valueOf(serverId)}, null);
        Long result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }

            cursor.close();
        }

        return result;
    }

    @Override
    protected void handleUniqueViolation(Account account, T model, UniqueConstraintViolationException e, ModelChanges.Builder<T> updateBuilder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(e, "e");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        logError(e, "Unique constraint violation exception", false);
        // There are three outcomes. When the model already holds the conflicting server id, it is
        // saved again. When another local row holds that id, this model is deleted as missing.
        // Otherwise the model takes that id and is saved. For example, a model with server id 0
        // and an existing id 55 becomes 55 and is saved, unless a local row already has 55.
        if (model.getServerId() != (long) e.getExistingObjectId()) {
            IModel existingModel = this.dbHelper.findByServerId((long) e.getExistingObjectId());
            if (existingModel != null) {
                this.handleMissingModel(account, model, updateBuilder);
                return;
            }

            model.setServerId((long) e.getExistingObjectId());
        }

        this.saveModel(account, model, updateBuilder);
    }
}
