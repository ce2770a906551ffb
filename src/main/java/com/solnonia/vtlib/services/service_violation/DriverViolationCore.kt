/*
 * Refreshes the user session's HOS algorithm state about once a minute on the worker handler's
 * thread, beginning in onStart and ending in onStop. Each run blocks that thread until the refresh
 * returns, then posts itself again with a delay.
 */
package com.solnonia.vtlib.services.service_violation

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import com.solnonia.vtlib.model.IHosAlgUpdateManager
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.PreferenceWatcher
import kotlinx.coroutines.runBlocking
import org.joda.time.Duration

class DriverViolationCore(
    context: Context,
    workerHandler: Handler,
    userSession: IUserSession,
    devicePrefs: VtDevicePreferences,
    sharedPrefs: SharedPreferences
) : PreferenceWatcher(context, workerHandler, userSession, devicePrefs, sharedPrefs) {

    /**
     * Gap between the end of one refresh and the start of the next, passed to postDelayed as 60000
     * milliseconds.
     */
    private val RECALCULATION_FREQUENCY = Duration.standardMinutes(1)
    private val hosAlgUpdateManager: IHosAlgUpdateManager = userSession.hosAlgUpdateManager

    override fun onStart() {
        workerHandler.run {
            // Removing any queued run first keeps a repeated start from running two loops at once;
            // the post then runs the first refresh at once rather than a minute later.
            removeCallbacks(recalculationRunnable)
            post(recalculationRunnable)
        }
    }

    override fun onStop() {
        workerHandler.removeCallbacks(recalculationRunnable)
    }

    // Refreshes the HOS calculations, then schedules the next run
    private val recalculationRunnable = object : Runnable {
        override fun run() {
            // runBlocking holds the worker thread until refresh finishes, so other messages on
            // that handler wait meanwhile.
            runBlocking {
                hosAlgUpdateManager.refresh()
            }
            // A stop during the refresh ends the loop here.
            if (started) workerHandler.postDelayed(this, RECALCULATION_FREQUENCY.millis)
        }
    }
}
