package com.solnonia.vtlib.sync.syncadapter;

import android.content.SyncResult;

import com.solnonia.vtlib.sync.model.SyncObjectType;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callbacks for the stages of a sync run for one user and object type.
 */
public interface SyncListener {
    void onSyncStarted(long userId, SyncObjectType currentSyncObject);

    void onSyncTimeout(long userId, SyncObjectType currentSyncObject, int timeoutDuration);

    void onSyncProgress(long userId, SyncObjectType currentSyncObject, int requestNum, int totalRequests, SyncResult syncResult, String progressType);

    void onSyncComplete(long userId, SyncObjectType currentSyncObject, SyncResult syncResult, Integer tokenExpired);

    void onSyncCancelled(long userId, SyncObjectType currentSyncObject);

    /**
     * Default for onSyncProgress: it only checks that its object arguments are non-null and does
     * nothing else.
     */
    final class SyncListenerDefaults {

        public static void onSyncProgress(SyncListener listener, long userId, SyncObjectType currentSyncObject, int requestNum, int totalRequests, SyncResult syncResult, String progressType) {
            Intrinsics.checkParameterIsNotNull(currentSyncObject, "currentSyncObject");
            Intrinsics.checkParameterIsNotNull(syncResult, "syncResult");
            Intrinsics.checkParameterIsNotNull(progressType, "progressType");
        }
    }
}
