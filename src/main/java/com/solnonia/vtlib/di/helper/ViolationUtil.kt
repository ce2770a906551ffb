/*
 * Posts a tap-to-open notification for an hours-of-service violation once it has occurred. Calls
 * are synchronized, so the check against the last alerted pair and its update cannot interleave
 * across threads. The notification's intent opens MainActivityDrawer with the title and message as
 * extras.
 */
package com.solnonia.vtlib.di.helper

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer
import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.DateFormatter
import org.joda.time.DateTime

/**
 * Alerts the driver of an hours-of-service violation on the alert channel. A violation is known by
 * the start of its window and the time it occurred, and is alerted only once.
 */
class ViolationUtil(private val context: Context) {

    /**
     * Only the last alerted pair is kept: alerting A, then B, then A again posts A twice.
     */
    private var lastNotified: Pair<DateTime, DateTime>? = null

    @Synchronized
    fun notifyViolation(windowStart: DateTime, occurredAt: DateTime) {
        val violation = Pair(windowStart, occurredAt)
        // A violation still ahead is not alerted until it occurs.
        if (violation == lastNotified || occurredAt.isAfterNow) {
            return
        }
        lastNotified = violation

        val title = context.getString(R.string.violation_alert_title)
        val message = context.getString(R.string.violation_alert_message, DateFormatter.formatTime(occurredAt, DateFormat.is24HourFormat(context)))
        // A tap opens the main screen, which shows the violation (MainActivityDrawer.handleAlertIntent).
        val open = Intent(context, MainActivityDrawer::class.java)
            .putExtra("ALERT_NOTIFICATION_CLICKED", true)
            .putExtra("VIOLATION_RULE_TITLE", title)
            .putExtra("VIOLATION_MESSAGE", message)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // On Android 8 and later the notification only appears if a channel with this id exists.
        val notification = NotificationCompat.Builder(context, "vt_alert_channel")
            .setSmallIcon(R.drawable.vt_alert)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(PendingIntent.getActivity(context, VIOLATION_NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true)
            .build()
        // The same id 4200 serves as the PendingIntent request code and the notification id, so
        // each new violation replaces the shown notification and, through FLAG_UPDATE_CURRENT, the
        // earlier intent's extras.
        NotificationManagerCompat.from(context).notify(VIOLATION_NOTIFICATION_ID, notification)
    }

    companion object {
        private const val VIOLATION_NOTIFICATION_ID = 4200
    }
}
