// Stand-in for Crashlytics (Fabric, com.crashlytics.sdk.android:crashlytics 2.10.1), which is not served here.
// Only the members the app calls: non-fatal reports and keys go to logcat instead of the Crashlytics server.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public static void setLong(String key, long value) {
        Log.i(TAG, key + "=" + value);
    }

    /**
     * The real SDK attaches this identifier to later crash reports; this stub keeps nothing.
     */
    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user=" + identifier);
    }
}
