/*
 * Reports network connectivity from the system's active network, except that one hard-coded
 * manufacturer and model pair, compared against Build ignoring case, always counts as connected.
 */
package com.solnonia.vtlib.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import kotlin.text.StringsKt;

public final class NetworkStatusChecker {

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    public NetworkStatusChecker(
        ConnectivityManager connectivityManager,
        WifiManager wifiManager
    ) {
        this.connectivityManager = connectivityManager;
        this.wifiManager = wifiManager;
    }

    public final boolean isRockchipMdtDevice() {
        return StringsKt.equals("rockchip", Build.MANUFACTURER, true) && StringsKt.equals("mdt7a9-wbr", Build.MODEL, true);
    }

    public final boolean isNetworkConnected() {
        // This device is always treated as connected
        if (isRockchipMdtDevice()) return true;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection, so this returns false rather than throwing.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
