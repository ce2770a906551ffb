/*
 * Sends debug and error lines to the Android log under one shared tag. The tag stays empty until
 * setTag runs and then applies to every later call. logException puts an exception's message and
 * its stack trace into a single error line.
 */
package com.garmelix.terminalio;

import android.util.Log;

/**
 * Utility class for centralized debug and error logging.
 */
final class Logger {

    private static String tag = "";

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void debug(String msg) {
        print(msg);
    }

    public static void traceCaller(String msg) {
        // Index 3 skips getStackTrace, this method and its direct caller, so the name logged is
        // the class that called the caller.
        String caller = simpleName(Thread.currentThread().getStackTrace()[3].getClassName()) + "." + msg;
        print(caller);
    }

    public static void error(String msg) {
        Log.e(tag, "! " + msg);
    }

    public static void logException(Exception ex) {
        error("exception: " + ex.getMessage() + "\n" + Log.getStackTraceString(ex));
    }

    private static void print(String msg) {
        Log.d(tag, msg);
    }

    /**
     * Strips the package part: "a.b.Client" gives "Client", and a name with no dot comes back
     * unchanged.
     */
    private static String simpleName(String name) {
        int index = name.lastIndexOf('.');
        if (index == -1)
            return name;
        return name.substring(index + 1);
    }
}
