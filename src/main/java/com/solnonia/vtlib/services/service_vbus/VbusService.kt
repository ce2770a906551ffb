/*
 * Runs the vehicle bus as a foreground service. onCreate injects dependencies and posts an ongoing
 * notification in the CONNECTING state. Each start command that carries an IAsset stops any
 * running VbusCore and starts a new one for that vehicle. The companion's updateNotification later
 * reposts the same notification id with new text, status and optional sound, and Notifier opens
 * the error dialog activity. The service holds the only reference to the running core, so stopping
 * it in onDestroy ends the bus work.
 */
package com.solnonia.vtlib.services.service_vbus

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.media.RingtoneManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.HandlerThread
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.driverhistory.EventFactory
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.ConnectionStatus
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.UserUtils
import com.solnonia.vtlib.util.VbusErrorDialogActivity
import com.solnonia.vtlib.util.VbusProgressDialogActivity
import dagger.android.AndroidInjection
import javax.inject.Inject

/**
 * Foreground service that runs the vehicle bus for the vehicle in EXTRA_SELECTED_VEHICLE: a
 * VbusCore from the factory, started on each start command and stopped with the service.
 */
class VbusService : Service() {

    /**
     * These lateinit fields are set by AndroidInjection.inject in onCreate; reading one before
     * that call throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var workerThread: HandlerThread
    @Inject lateinit var vbusCoreFactory: VbusServiceFactory
    @Inject lateinit var userUtils: UserUtils
    @Inject lateinit var appState: UserSessionManager
    @Inject lateinit var backgroundSession: IUserSession
    @Inject lateinit var equipmentUtil: AssetManager
    @Inject lateinit var eventFactory: EventFactory
    @Inject lateinit var devicePrefs: VtDevicePreferences

    /**
     * The running core: null before the first start command with a vehicle and after onDestroy,
     * and replaced by each later one.
     */
    private var vbusCore: VbusCore? = null

    override fun onCreate() {
        // Injection comes before super.onCreate so the fields are set before the service does any
        // other work.
        AndroidInjection.inject(this)
        super.onCreate()
        // The service goes foreground at once, with the app name as text and CONNECTING as title,
        // before any vehicle is known.
        startForeground(NOTIFICATION_ID, buildNotification(this, getString(R.string.app_name), ConnectionStatus.CONNECTING))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, or one without a serializable IAsset, ends here with START_NOT_STICKY and
        // leaves any running core as it is.
        val asset = intent?.getSerializableExtra(EXTRA_SELECTED_VEHICLE) as? IAsset ?: return START_NOT_STICKY
        // A new vehicle replaces the running one.
        vbusCore?.stop()
        // The factory builds the core from the asset's VbusVehicle, and the core is started before
        // it is stored.
        vbusCore = vbusCoreFactory.createVbusService(VbusVehicle.fromAsset(asset)).also { it.start() }

        // FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task to start into.
        if (intent.getBooleanExtra(EXTRA_SHOW_VBUS_PROGRESS_DIALOG, false)) {
            startActivity(Intent(this, VbusProgressDialogActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        // START_REDELIVER_INTENT makes the system deliver this intent again if the process is
        // killed, so the same vehicle is connected again on restart.
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        vbusCore?.stop()
        vbusCore = null
        super.onDestroy()
    }

    /**
     * Binding is not supported; clients drive the service only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Shows vehicle bus errors to the driver in VbusErrorDialogActivity.
     */
    class Notifier {
        /**
         * The dialog activity must read the extras under the same keys, "MESSAGE" and
         * "ARG_SHOW_RETRY_BUTTON". NEW_TASK lets any context, including a service, start it.
         */
        fun showError(context: Context, message: String, showRetryButton: Boolean, log: Boolean) {
            if (log) ErrorLogger.logMessage(TAG, message)
            context.startActivity(Intent(context, VbusErrorDialogActivity::class.java)
                    .putExtra("MESSAGE", message)
                    .putExtra("ARG_SHOW_RETRY_BUTTON", showRetryButton)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /**
         * Behaves exactly like showError under a second name.
         */
        fun reportError(context: Context, message: String, showRetryButton: Boolean, log: Boolean) {
            showError(context, message, showRetryButton, log)
        }
    }

    companion object {
        const val EXTRA_DRIVER_STARTS_VBUS_SERVICE = "EXTRA_DRIVER_STARTS_VBUS_SERVICE"
        const val EXTRA_SELECTED_VEHICLE = "EXTRA_SELECTED_VEHICLE"
        const val EXTRA_SHOW_VBUS_PROGRESS_DIALOG = "EXTRA_SHOW_VBUS_PROGRESS_DIALOG"
        private const val TAG = "VbusService"
        private const val CHANNEL_ID = "vbus_service_channel"
        /**
         * The first foreground notification and updateNotification share this id, so each update
         * replaces the service's notification instead of adding another.
         */
        private const val NOTIFICATION_ID = 177172

        @JvmField
        val notifier = Notifier()

        /**
         * Shows the connection state and message in the service notification, with the alert
         * sound when one is given.
         */
        fun updateNotification(context: Context, message: String, alertSound: Uri?, status: ConnectionStatus) {
            val notification = buildNotification(context, message, status)
            // Setting sound on the notification only has an effect before Android O. From O on,
            // sound is a channel setting and this channel is IMPORTANCE_LOW, so the ringtone is
            // played directly instead.
            if (alertSound != null) notification.sound = alertSound
            if (alertSound != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) RingtoneManager.getRingtone(context, alertSound)?.play()
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, notification)
        }

        private fun buildNotification(context: Context, message: String, status: ConnectionStatus): android.app.Notification {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The system keeps an existing channel with the same id, so creating it on every
                // build leaves it as first made.
                manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
            }
            // A tap opens StartMainActivity; FLAG_IMMUTABLE is required for pending intents on
            // Android 12 and later.
            val startApp = PendingIntent.getActivity(context, 0, Intent(context, StartMainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
            // The status name becomes the title, and setOngoing keeps the user from swiping the
            // notification away.
            return NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(status.name)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_stat_action_logo_white)
                    .setContentIntent(startApp)
                    .setOngoing(true)
                    .build()
        }
    }
}
