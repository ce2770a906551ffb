// Stand-in for the Pacific Track SDK's StatusHandler (com.pt.sdk, SDK core missing from the tree): receives the status
// answering a request, or the timeout.
package com.pt.sdk;

import android.content.Context;

public abstract class StatusHandler {
    public abstract void onRecv(Context context, BaseStatus status);

    public abstract void onError(Context context);
}
