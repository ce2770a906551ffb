/*
 * Callback contract for one sync run of one user, reporting start, progress, finish, error,
 * cancellation and an optional timeout against the object type being synced.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.content.SyncResult;

import com.solnonia.vtlib.sync.model.SyncObjectType;

import kotlin.jvm.internal.Intrinsics;

public interface SyncListener {
    void onSyncStarted(long userId, SyncObjectType currentSyncObject, int startIndex);

    /**
     * A sync that ran past its time limit; listeners that do not care leave it empty.
     */
    default void onSyncTimeout(long userId, SyncObjectType currentSyncObject) {
    }

    void onSyncProgress(long userId, SyncObjectType currentSyncObject, int requestNum, int totalRequests, SyncResult syncResult, String progressType);

    void onSyncFinished(long userId, SyncObjectType currentSyncObject, SyncResult syncResult, Integer tokenExpired);

    void onSyncError(long userId, SyncObjectType currentSyncObject);

    void onSyncCancelled(long userId, SyncObjectType currentSyncObject);

    final class SyncListenerDefaults {

        /**
         * Only rejects a null object type, result or progress type and otherwise does nothing; the
         * interface's onSyncProgress is abstract, so this runs only when an implementation calls
         * it.
         */
        public static void onSyncProgress(SyncListener listener, long userId, SyncObjectType currentSyncObject, int requestNum, int totalRequests, SyncResult syncResult, String progressType) {
            Intrinsics.checkParameterIsNotNull(currentSyncObject, "currentSyncObject");
            Intrinsics.checkParameterIsNotNull(syncResult, "syncResult");
            Intrinsics.checkParameterIsNotNull(progressType, "progressType");
        }
    }
}
