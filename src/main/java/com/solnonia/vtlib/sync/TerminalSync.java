/*
 * Syncs terminals through ModelSync and asks for deleted terminals as well: full syncs and by-id
 * fetches add the from-deleted-at wildcard. A single fetched model goes through the bulk apply
 * path, and retention is pinned at instant zero.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hos.model.impl.ModelChanges.Builder;
import com.solnonia.vtlib.api.TerminalApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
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
 * Handler for managing terminal sync.
 */
public final class TerminalSync extends ModelSync<Terminal> {


    public TerminalSync(@NotNull Context context
            , @NotNull AccountHelper accountGeneral
            , @NotNull AccountPropertyReader accountPropertyUtil
            , @NotNull TerminalApi terminalApiRequest
            , @NotNull TerminalMapper terminalDbHelper
            , @NotNull RequestMetricMapper requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.TERMINAL, terminalApiRequest, terminalDbHelper, requestMetricDbHelper);
        // Passes USER to enableType, then false to setAccountScoped.
        enableType(SyncObjectType.USER);
        setAccountScoped(false);
    }

    @NotNull
    @Override
    protected DateTime getRetentionDate(@NotNull Account account) {
        // Instant zero of the Unix epoch, so retention does not depend on any account setting.
        return new DateTime(0L);
    }

    @Override
    protected void applyFetchedModel(@NotNull Account account
            , @NotNull Terminal serverModel
            , @NotNull Builder<Terminal> updateBuilder) {
        // Wraps the one terminal in a single-element list and delegates to the base list handler.
        super.applyFetchedModels(account, CollectionsKt.listOf(serverModel), updateBuilder);
    }

    @Override
    protected void addSyncParams(@NotNull Account account, @NotNull Map queryStringParams, @NotNull RequestType type) {
        // The wildcard is put before the base class is called, so if the base also puts
        // from-deleted-at, its value wins.
        if (type == RequestType.FULL_SYNC) {
            queryStringParams.put("from-deleted-at", "*");
        }

        super.addSyncParams(account, queryStringParams, type);
    }

    @NotNull
    @Override
    public List fetchByIds(@NotNull Account account, @NotNull List modelIds, @NotNull Builder updateBuilder) {
        // Built fresh on each call and carries only the deleted-at wildcard, with no paging or
        // other sync parameters.
        Map queryStringMap = new HashMap();
        queryStringMap.put("from-deleted-at", "*");

        List locations = (List) getApiRequest().fetchByIds(account, queryStringMap, modelIds).getBody();
        // A null body becomes an empty list, so applyFetchedModels always gets a non-null list and
        // the caller gets back exactly what was applied.
        if (locations == null) {
            locations = CollectionsKt.emptyList();
        }

        applyFetchedModels(account, locations, updateBuilder);
        return locations;
    }
}
