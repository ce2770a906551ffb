/*
 * Syncs DVIR form templates through the shared ModelSync flow and narrows every server request it
 * builds to templates. The regular sync query built by addSyncParams and the by-id fetch both
 * carry the template flag. Full syncs and by-id fetches also carry the deleted-at wildcard. A
 * single fetched model is sent through the list path, and retention is pinned at instant zero.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hos.model.impl.ModelChanges.Builder;
import com.solnonia.vtlib.api.DvirFormApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dvir.DvirFormTemplateProvider;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AccountPropertyReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Handler for managing dvir form template sync.
 */
public final class DvirFormTemplateSync extends ModelSync<DvirForm> {
    /**
     * Query key shared by fetchByIds and addSyncParams, which both set it to "true".
     */
    private final String templateFlagKey;

    public DvirFormTemplateSync(
            @NotNull Context context,
            @NotNull AccountHelper accountGeneral,
            @NotNull AccountPropertyReader accountPropertyUtil,
            @NotNull DvirFormApi dvirFormApiRequest,
            @NotNull DvirFormTemplateProvider dvirFormTemplateDbHelper,
            @NotNull RequestMetricMapper requestMetricDbHelper
    ) {
        // Registers as the DVIR_FORM_TEMPLATE type, with the form API as its server source and the
        // template provider as its local store.
        super(context,
                accountGeneral,
                accountPropertyUtil,
                SyncObjectType.DVIR_FORM_TEMPLATE,
                dvirFormApiRequest,
                dvirFormTemplateDbHelper,
                requestMetricDbHelper);
        this.templateFlagKey = "is-template";
        // Passes false to setAccountScoped after the base constructor has run.
        setAccountScoped(false);
    }

    /**
     * Wraps the one server model in a single-element list so it goes through the same
     * applyFetchedModels path as bulk results.
     */
    @Override
    protected void applyFetchedModel(Account account, DvirForm serverModel, Builder<DvirForm> updateBuilder) {
        super.applyFetchedModels(account, CollectionsKt.listOf(serverModel), updateBuilder);
    }

    @NotNull
    @Override
    public List<DvirForm> fetchByIds(@NotNull Account account, @NotNull List<Long> modelIds, @NotNull Builder<DvirForm> updateBuilder) {
        // The parameters are rebuilt on each call, so the by-id fetch always sends both the
        // template flag and the from-deleted-at wildcard, apart from anything addSyncParams does.
        Map linkedHashMap = new HashMap();
        linkedHashMap.put(templateFlagKey, "true");
        linkedHashMap.put("from-deleted-at", "*");

        List forms = (List) getApiRequest().fetchByIds(account, linkedHashMap, modelIds).getBody();
        // A null response body becomes an empty list, so applyFetchedModels and the caller never
        // see null, and the list returned is the same one that was applied.
        if (forms == null) forms = CollectionsKt.emptyList();
        applyFetchedModels(account, forms, updateBuilder);
        return forms;
    }

    @Override
    protected void addSyncParams(@NotNull Account account, @NotNull Map queryStringParams, @NotNull RequestType type) {
        // The base parameters go in first, so if the base call put either key, the values put here
        // replace it.
        super.addSyncParams(account, queryStringParams, type);
        queryStringParams.put(templateFlagKey, "true");
        // The deleted-at wildcard is added only for FULL_SYNC requests, and other request types
        // send the template flag alone.
        if (type == RequestType.FULL_SYNC) {
            queryStringParams.put("from-deleted-at", "*");
        }
    }

    @NotNull
    @Override
    protected DateTime getRetentionDate(@NotNull Account account) {
        // Retention starts at instant zero of the Unix epoch instead of at a day count taken from
        // the account.
        return new DateTime(0L);
    }
}
