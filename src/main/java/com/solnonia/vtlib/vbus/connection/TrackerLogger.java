/*
 * Adapts the tracker SDK's logger interface to Android logging and passes on each level's tag,
 * message and optional throwable unchanged. Errors and warnings that carry a throwable are also
 * reported to Crashlytics. The other levels, and errors or warnings without a throwable, go only
 * to logcat.
 */
package com.solnonia.vtlib.vbus.connection;

import android.util.Log;

import com.pt.sdk.Logger;

public final class TrackerLogger implements Logger {
    TrackerLogger() {
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void i(String tag, String msg, Throwable throwable) {
        Log.i(tag, msg, throwable);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void v(String tag, String msg, Throwable throwable) {
        Log.v(tag, msg, throwable);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
        // Only the throwable reaches Crashlytics, while the tag and the message stay in logcat.
        com.crashlytics.android.Crashlytics.logException(throwable);
    }

    @Override
    public void w(String tag, String msg, Throwable tr2) {
        Log.w(tag, msg, tr2);
        com.crashlytics.android.Crashlytics.logException(tr2);
    }
}
