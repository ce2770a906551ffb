/*
 * Sends errors from the recap computation to Crashlytics and to the Android log under the
 * RecapDialog tag.
 */
package com.solnonia.drivertraq.dialogs

import android.util.Log

import com.crashlytics.android.Crashlytics

object RecapErrorLogger : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(error: Throwable) = logError(error)

    private fun logError(e: Throwable) {
        Crashlytics.logException(e)
        Log.e("RecapDialog", "Unknown Error Occurred", e)
    }
}
