// Stand-in for the Pacific Track SDK's AbstractTrackerStateObserver (com.pt.sdk, SDK core missing from the tree):
// receives TrackerService's state broadcasts and the firmware upgrade broadcasts, and calls the matching callback.
package com.pt.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class AbstractTrackerStateObserver extends BroadcastReceiver {
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{TrackerService.ACTION_CONNECTED, TrackerService.ACTION_SYNCED, TrackerService.ACTION_DISCOVERED,
                TrackerService.ACTION_DISCONNECTED, TrackerService.ACTION_ERROR, "com.pt.FUP.ACTION_UPLOAD_COMPLETED",
                "com.pt.FUP.ACTION_UPLOAD_FAILED", "com.pt.FUP.ACTION_UPLOAD_PROGRESS", "com.pt.FUP.ACTION_UPGRADE_NOT_REQUIRED"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case TrackerService.ACTION_CONNECTED: onConnected(); break;
            case TrackerService.ACTION_SYNCED: onSynced(); break;
            case TrackerService.ACTION_DISCOVERED: onDiscovered(); break;
            case TrackerService.ACTION_DISCONNECTED: onDisconnected(); break;
            case TrackerService.ACTION_ERROR: onError(new TSError(intent.getIntExtra("errorCode", -1), intent.getStringExtra("errorCause"))); break;
            case "com.pt.FUP.ACTION_UPLOAD_COMPLETED": onFwUpgradeCompleted(); break;
            case "com.pt.FUP.ACTION_UPLOAD_FAILED": onFwUpgradeFailed(new TSError(intent.getIntExtra("errorCode", -1), intent.getStringExtra("errorCause"))); break;
            case "com.pt.FUP.ACTION_UPLOAD_PROGRESS": onFwUpgradeProgress(intent.getIntExtra("progress", 0)); break;
            case "com.pt.FUP.ACTION_UPGRADE_NOT_REQUIRED": onFwUptodate(); break;
            default: break;
        }
    }

    public abstract void onConnected();
    public abstract void onSynced();
    public abstract void onDiscovered();
    public abstract void onDisconnected();
    public abstract void onError(TSError error);
    public abstract void onFwUpgradeCompleted();
    public abstract void onFwUpgradeFailed(TSError error);
    public abstract void onFwUpgradeProgress(Integer progress);
    public abstract void onFwUptodate();
}
