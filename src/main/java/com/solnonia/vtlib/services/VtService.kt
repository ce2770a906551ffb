/*
 * Runs as a foreground service that starts and stops five injected monitors according to user
 * preferences, and holds a partial wake lock while the keep-screen-on preference and the battery
 * level allow it. onCreate injects dependencies, posts the ongoing notification, sets the wake
 * lock, subscribes to preference and battery updates, then starts the monitors. Preference
 * callbacks and battery broadcasts adjust this state afterwards, and onDestroy undoes it. The
 * destroyed flag keeps late preference callbacks from restarting monitors after teardown.
 */
package com.solnonia.vtlib.services

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager

import androidx.core.app.NotificationCompat

import com.solnonia.hos.model.impl.Country
import com.solnonia.vtlib.R
import com.solnonia.vtlib.activities.NoLocationPermissionActivityDialog
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.permission.Permission
import com.solnonia.vtlib.permission.PermissionRequester
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener
import com.solnonia.vtlib.services.driverstatus.ConnectionStatusWatcher
import com.solnonia.vtlib.services.gps.GpsTracker
import com.solnonia.vtlib.services.service_cargo_securement.CargoSecurementMonitor
import com.solnonia.vtlib.services.service_malfunction.MalfunctionMonitor
import com.solnonia.vtlib.services.service_violation.DriverViolationCore
import com.solnonia.vtlib.util.AppUtils

import dagger.android.AndroidInjection

import javax.inject.Inject

class VtService : Service() {

    @Inject lateinit var userPrefs: IUserPreferenceUtil
    @Inject lateinit var positionCore: GpsTracker
    @Inject lateinit var driverStatusCore: ConnectionStatusWatcher
    @Inject lateinit var cargoSecurementCore: CargoSecurementMonitor
    @Inject lateinit var driverViolationCore: DriverViolationCore
    @Inject lateinit var malfunctionCore: MalfunctionMonitor
    lateinit var workerThread: HandlerThread

    /**
     * Null means no lock is held; both acquireWakeLock and releaseWakeLock key off this.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Set first in onDestroy so that preference callbacks arriving during or after teardown return
     * at once.
     */
    private var destroyed = false

    /**
     * A fraction of full charge. At or below it the wake lock is dropped whatever the
     * keep-screen-on preference says.
     */
    private val lowBatteryThreshold = 0.05

    /**
     * Level divided by scale, e.g. 42 of 100 gives 0.42. It is NaN until a broadcast carries valid
     * extras.
     */
    var batteryLevel: Double = Double.NaN
        private set

    private val notificationId = 177171

    private val preferenceListener = object : OnUserPreferenceChangeListener {
        override fun onUserPreferenceReinitialized() {}

        // The driver-log key switches the whole monitor set, and the country key switches only
        // cargo securement. Other keys are ignored.
        override fun onUserPreferenceChanged(key: String) {
            if (destroyed) return

            // Same gating as startCores and stopCores, with cargo securement also needing the
            // country to be Canada.
            if (key == getString(R.string.preference_show_driverlogs_key)) {
                if (userPrefs.isRequireTrailerInspection) {
                    if (userPrefs.getCountry() == Country.Canada) {
                        cargoSecurementCore.start()
                    }

                    driverStatusCore.start()
                    driverViolationCore.start()
                    positionCore.start()
                    malfunctionCore.start()
                } else {
                    cargoSecurementCore.stop()
                    driverStatusCore.stop()
                    driverViolationCore.stop()
                    positionCore.stop()
                    malfunctionCore.stop()
                }
            } else if (key == getString(R.string.key_prefs_country)) {
                // Re-evaluates only cargo securement. Switching away from Canada stops it while
                // the other monitors keep running.
                if (userPrefs.isRequireTrailerInspection &&
                        userPrefs.getCountry() == Country.Canada) {
                    cargoSecurementCore.start()
                } else {
                    cargoSecurementCore.stop()
                }
            }
        }
    }

    private val binder = ServiceBinder()

    /**
     * Clients that bind get a Binder subclass with no methods of its own.
     */
    override fun onBind(intent: Intent): IBinder? = binder

    override fun onCreate() {
        // Must run before super.onCreate and before any use of the lateinit fields, or reading
        // userPrefs throws.
        AndroidInjection.inject(this)
        super.onCreate()

        startForegroundNotification()
        updateWakeLock(userPrefs.isKeepScreenOn())
        userPrefs.addListener(preferenceListener)
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right away. Its
        // release on low battery can override the on-duty choice made just above.
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        // Without location permission, a dialog activity is posted to the main looper. NEW_TASK is
        // required when starting an activity from a service context. The monitors still start
        // below.
        if (!PermissionRequester.hasPermission(this, Permission.Location)) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(Runnable {
                val myIntent = Intent(this, NoLocationPermissionActivityDialog::class.java)
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(myIntent)
            })
        }

        startCores()
    }

    /**
     * Reverses onCreate's setup. It unregisters the battery receiver and removes the preference
     * listener that onCreate added.
     */
    override fun onDestroy() {
        destroyed = true
        stopCores()
        releaseWakeLock()
        userPrefs.removeListener(preferenceListener)
        stopForeground(true)
        unregisterReceiver(batteryReceiver)
        workerThread.quit()
    }

    /**
     * Callers pass the keep-screen-on preference here.
     */
    private fun updateWakeLock(onDutyDefault: Boolean) {
        if (onDutyDefault) {
            acquireWakeLock()
        } else {
            releaseWakeLock()
        }
    }

    /**
     * When no lock is held, the safe call does nothing and the field stays null.
     */
    private fun releaseWakeLock() {
        wakeLock?.release()
        wakeLock = null
    }

    @SuppressWarnings("WakelockTimeout", "MissingPermission")
    private fun acquireWakeLock() {
        // Only one lock object exists at a time, so repeated calls do not stack acquisitions. It
        // is acquired without a timeout and held until releaseWakeLock.
        if (wakeLock == null) {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SolnoNia: Location Service")
            wakeLock?.acquire()
        }
    }

    private fun startForegroundNotification() {
        var startAppIntent = Intent(this, StartMainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP brings an existing main activity forward instead of stacking a
        // new one.
        startAppIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
        val startApp = PendingIntent.getActivity(this, 0, startAppIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(this, "vt_service_channel")
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(AppUtils.drawableForDeviceVersion(R.drawable.ic_logo, R.drawable.ic_stat_action_logo_white))
                .setContentText(getString(R.string.app_name) + " " + getString(R.string.service_running_format))
                .setContentIntent(startApp)
                .setOngoing(true)
                .setGroup("VtService")

        // Promotes the service to the foreground with a fixed id, so a later post with
        // notificationId replaces this notification.
        startForeground(notificationId, notificationBuilder.build())

    }

    /**
     * Every monitor depends on isRequireTrailerInspection. When it is false, nothing starts.
     */
    private fun startCores() {
        if (userPrefs.isRequireTrailerInspection) {
            if (userPrefs.getCountry() == Country.Canada) {
                cargoSecurementCore.start()
            }

            driverStatusCore.start()
            driverViolationCore.start()
            positionCore.start()
            malfunctionCore.start()
        }
    }

    /**
     * Stops all five unconditionally, including any that were never started.
     */
    private fun stopCores() {
        cargoSecurementCore.stop()
        driverStatusCore.stop()
        driverViolationCore.stop()
        positionCore.stop()
        malfunctionCore.stop()
    }

    // Holds the wake lock only while the battery level is above the threshold
    private val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, batteryIntent: Intent) {
            // The -1 defaults mark missing extras.
            val rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            // Reset first so that a broadcast without valid extras does not leave the previous
            // reading in place.
            batteryLevel = Double.NaN

            // A positive scale rules out division by zero. For example, a level of 3 with a scale
            // of 50 gives 0.06, which keeps the lock.
            if (rawlevel >= 0 && scale > 0) {
                batteryLevel = rawlevel.toDouble() / scale.toDouble()
            }

            // A level that was not reported stays NaN, and NaN <= 0.05 is false, so an unknown
            // level follows the on-duty setting. At exactly 5 of 100 (0.05) the lock is released.
            if (batteryLevel <= lowBatteryThreshold) {
                releaseWakeLock()
            } else {
                updateWakeLock(userPrefs.isKeepScreenOn())
            }
        }
    }

    private inner class ServiceBinder : Binder()

}
