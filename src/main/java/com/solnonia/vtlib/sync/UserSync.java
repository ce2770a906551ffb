/*
 * Syncs users through ModelSync, with retention fixed at instant zero and each single fetched user
 * routed into the list path. runSync wraps the base run so that any Exception is logged to
 * ErrorLogger and to the Android log instead of reaching the caller.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.solnonia.hos.model.impl.ModelChanges.Builder;
import com.solnonia.vtlib.api.UserApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.sync.model.ServerRequestParams;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AccountPropertyReader;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Handler for managing user model.
 */
public final class UserSync extends ModelSync<User> {
    /**
     * Simple class name, used as the Android log tag in runSync.
     */
    private final String logTag;

    public UserSync(
            @NotNull Context context,
            @NotNull AccountHelper accountGeneral,
            @NotNull AccountPropertyReader accountPropertyUtil,
            @NotNull UserApi userApiRequest,
            @NotNull UserDbHelper userDbHelper,
            @NotNull RequestMetricMapper requestMetricDbHelper) {
        // The user store is cast to ModelContentDao before it is passed to the base constructor.
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.USER, userApiRequest, (ModelContentDao) userDbHelper, requestMetricDbHelper);
        this.logTag = UserSync.class.getSimpleName();
        // Passes DRIVER_DAILY to enableType and false to setAccountScoped.
        enableType(SyncObjectType.DRIVER_DAILY);
        setAccountScoped(false);
    }

    @Override
    protected void applyFetchedModel(@NotNull Account account, @NotNull User serverModel, @NotNull Builder<User> updateBuilder) {
        // Wraps the one user in a single-element list so it goes through the same
        // applyFetchedModels path as bulk results.
        super.applyFetchedModels(account, CollectionsKt.listOf(serverModel), updateBuilder);
    }

    @NotNull
    @Override
    protected DateTime getRetentionDate(@NotNull Account account) {
        return new DateTime(0L);
    }

    @Override
    public void runSync(@NotNull Account account, @NotNull ServerRequestParams reqParams) {
        // Any Exception thrown by the base run is swallowed after logging, so the caller returns
        // normally and cannot tell that the sync failed. Errors are not caught and still
        // propagate.
        try {
            super.runSync(account, reqParams);
        } catch (Exception ex) {
            ErrorLogger.INSTANCE.logException(ex);
            Log.e(logTag, "Unknown Exception Occurred", ex);
        }
    }
}
