/*
 * Hands the system the binder of one SyncAdapter shared by the whole process, created on the first
 * onCreate.
 */
package com.solnonia.vtlib.sync.adapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the system binds for the account's sync adapter (action android.content.SyncAdapter,
 * meta-data android.content.SyncAdapter = @xml/syncadapter).
 */
public final class SyncAdapterService extends Service {
    /**
     * Static so the adapter outlives each service instance; it is built on the application
     * context, so it holds no service.
     */
    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (SyncAdapterService.class) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
