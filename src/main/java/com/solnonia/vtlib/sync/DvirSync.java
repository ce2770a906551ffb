/*
 * Syncs DVIRs and adds two checks around the shared ModelSync flow. Before local changes go out,
 * getModelsToRefresh keeps only the current user's dirty, unsynced DVIRs whose forms all have a
 * stored record with a server id. This way a DVIR is never offered ahead of its forms. After the
 * base updates are applied, stored upload failures for DVIRs are retried against the local DVIR,
 * or dropped when that DVIR no longer exists.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hos.model.impl.ModelChanges.Builder;
import com.solnonia.vtlib.api.DvirApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.FailedResourceSync;
import com.solnonia.vtlib.model.impl.ResourceOwner;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dvir.DvirDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormUserProvider;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AccountPropertyReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Handler for managing dvir.
 */
public final class DvirSync extends ModelSync<Dvir> {

    /**
     * Kept apart from the base class's API reference so that retryUpload on the DVIR API can be
     * called.
     */
    private final DvirApi apiRequest;
    private final DvirDbHelper dvirDbHelper;
    /**
     * Local store of form records, from which getModelsToRefresh reads each form's server id.
     */
    private final DvirFormUserProvider formRecordDbHelper;
    /**
     * Holds failed uploads, looked up by owner type and deleted by their own id.
     */
    private final FailedResourceSyncDao failedSyncDbHelper;

    public DvirSync(@NotNull Context context
            , @NotNull AccountHelper accountGeneral
            , @NotNull AccountPropertyReader accountPropertyUtil
            , @NotNull DvirApi dvirApiRequest
            , @NotNull DvirDbHelper dvirDbHelper
            , @NotNull DvirFormUserProvider dvirFormRecordDbHelper
            , @NotNull RequestMetricMapper requestMetricDbHelper
            , @NotNull FailedResourceSyncDao failedResourceSyncDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.DVIR, dvirApiRequest, dvirDbHelper, requestMetricDbHelper);
        this.apiRequest = dvirApiRequest;
        this.dvirDbHelper = dvirDbHelper;
        this.formRecordDbHelper = dvirFormRecordDbHelper;
        this.failedSyncDbHelper = failedResourceSyncDbHelper;
    }

    @NotNull
    @Override
    protected List<Dvir> getModelsToRefresh(@NotNull Account account) {
        long userId = getAccountGeneral().getUserId(account);
        // Candidates are limited to the account's user id and to the rows the DVIR store returns
        // as dirty and unsynced.
        Iterable items = this.dvirDbHelper.queryDirtyUnsynced(userId);
        Collection refreshes = new ArrayList();
        for (Object item : items) {
            Dvir dvir = (Dvir) item;
            Iterable forms = dvir.getDvirForms();
            // Sized to the form count when forms is a Collection, otherwise to 10. One entry is
            // added per form, and it is null where no record is found.
            Collection mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(forms, 10));
            for (Object form : forms) {
                DvirForm dvirForm = (DvirForm) form;
                // Forms are looked up by their id value, which this code passes as the id.
                mapped.add(this.formRecordDbHelper.findById(dvirForm.getId()));
            }
            // Only refresh when every form record is stored and has a non-zero value
            boolean shouldSync = true;
            // A DVIR with no forms leaves shouldSync true and is included. Example: with forms A
            // and B, where B's record has serverId 0, the loop breaks at B and the DVIR is
            // skipped.
            for (Object form : ((List) mapped)) {
                DvirForm dvirForm = (DvirForm) form;
                // A missing record or an serverId of 0 holds the whole DVIR back until a later
                // pass.
                if (dvirForm == null || dvirForm.getServerId() == 0L) {
                    shouldSync = false;
                    break;
                }
            }

            if (shouldSync) {
                refreshes.add(item);
            }
        }

        // The list holds the original dirty DVIR objects, not the form records that were looked
        // up.
        return (List<Dvir>) refreshes;
    }

    @Override
    protected void applyUpdates(@NotNull Account account, @NotNull Builder<Dvir> updateBuilder) {
        // The base applyUpdates runs first, and the failed-upload retries follow it.
        super.applyUpdates(account, updateBuilder);

        List<FailedResourceSync> failedSyncs = failedSyncDbHelper.findByOwnerType(ResourceOwner.DVIR);
        for (FailedResourceSync failedSync : failedSyncs) {
            // Each failure's object id is read as a local DVIR id.
            Dvir dvir = (Dvir) dvirDbHelper.findById(failedSync.getObjectId());

            // A failure whose DVIR no longer exists locally is deleted by its id, so it is
            // not retried again.
            if (dvir != null) {
                // The failure record is passed along with the DVIR, and this loop does not delete
                // it after retrying.
                apiRequest.retryUpload(account, failedSync, dvir);
            } else {
                failedSyncDbHelper.deleteById(failedSync.getId());
            }
        }
    }
}
