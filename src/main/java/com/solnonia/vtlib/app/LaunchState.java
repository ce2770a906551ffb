/*
 * Holds a static launch flag and a pending launch Intent behind read-only getters; they start as
 * false and null.
 */
package com.solnonia.vtlib.app;

import android.content.Intent;

public class LaunchState {
    private static boolean flag = false;
    private static Intent pendingIntent = null;

    public static boolean isLaunchFlagSet() {
        return flag;
    }

    public static Intent getLaunchIntent() {
        return pendingIntent;
    }
}
