// Stand-in for the Pacific Track SDK's TLog (com.pt, SDK core missing from the tree): logs to android.util.Log.
package com.pt;

import android.util.Log;

public final class TLog {
    private TLog() {
    }

    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void v(String tag, String msg) { Log.v(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void e(String tag, String msg, Throwable tr) { Log.e(tag, msg, tr); }
}
