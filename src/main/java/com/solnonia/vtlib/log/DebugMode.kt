/*
 * Turns the logging exception handler on or off for the whole process; initialize and disable
 * delegate to the handler's own install and uninstall.
 */
package com.solnonia.vtlib.log

import android.content.Context
import com.solnonia.vtlib.crashreports.VTUncaughtExceptionHandler

/** Debug mode: uncaught exceptions are also written to the error log file. */
class DebugMode {
    companion object {
        /** At start, installs the logging handler when the debugging preference is set. */
        fun initialize(context: Context) = VTUncaughtExceptionHandler.installIfEnabled(context)

        fun enable(context: Context) {
            // The type check stops repeated calls from replacing an installed handler with a new
            // one; any other default handler is replaced.
            if (Thread.getDefaultUncaughtExceptionHandler() !is VTUncaughtExceptionHandler) {
                Thread.setDefaultUncaughtExceptionHandler(VTUncaughtExceptionHandler())
            }
        }

        fun disable() = VTUncaughtExceptionHandler.uninstall()
    }
}
