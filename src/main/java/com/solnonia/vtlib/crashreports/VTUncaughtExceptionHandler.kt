/*
 * Logs uncaught exceptions through ErrorLogger, then passes them on to whatever default handler
 * existed when the instance was created. installIfEnabled sets one as the process default only in
 * debug mode, and uninstall puts back the handler it captured.
 */
package com.solnonia.vtlib.crashreports

import android.content.Context
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.log.ErrorLogger

class VTUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {

    /**
     * Captured at construction, so it holds the default that was in place just before
     * installIfEnabled replaced it.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, e: Throwable) {
        ErrorLogger.logException(e)
        // Logging comes first; with no earlier default the exception is only logged.
        defaultHandler?.uncaughtException(thread, e)
    }

    companion object {

        fun installIfEnabled(context: Context) {
            val session = VtApplication.appState(context).findForegroundSession()
            // A missing session or missing preferences counts as debug mode off.
            val showHosGrid = session?.userPreferences?.isDebugMode ?: false

            if (showHosGrid) {
                // A second instance would capture this one as its previous default and log each
                // exception twice.
                if (Thread.getDefaultUncaughtExceptionHandler() !is VTUncaughtExceptionHandler) {
                    Thread.setDefaultUncaughtExceptionHandler(VTUncaughtExceptionHandler())
                }
            }
        }

        fun uninstall() {
            // If another handler has since replaced this one, nothing is changed.
            if (Thread.getDefaultUncaughtExceptionHandler() is VTUncaughtExceptionHandler) {
                // Restore the handler that was the default before this one was installed
                val installed = Thread.getDefaultUncaughtExceptionHandler() as VTUncaughtExceptionHandler
                Thread.setDefaultUncaughtExceptionHandler(installed.defaultHandler)
            }
        }
    }
}
