package com.solnonia.vtlib.sync;

import android.accounts.Account;

import com.solnonia.vtlib.sync.model.ServerRequestParams;
import com.solnonia.vtlib.sync.model.SyncObjectType;

import org.jetbrains.annotations.NotNull;

/**
 * Handler for syncing a resource type
 */
public interface SyncHandler {
    /**
     * Gets the resourceType
     *
     * @return Resource type
     */
    @NotNull
    SyncObjectType getResourceType();

    /**
     * Instructs sync handler to run
     *
     * @param syncParams the request params

     */
    void runSync(@NotNull Account account, @NotNull ServerRequestParams syncParams);
}
