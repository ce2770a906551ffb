package com.solnonia.vtlib.di.helper

import android.content.Context
import android.text.format.DateFormat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.DateFormatter
import org.joda.time.DateTime

/**
 * Alerts the driver of an hours-of-service violation on the alert channel. A violation is known by
 * the start of its window and the time it occurred, and is alerted only once.
 */
class ViolationUtil(private val context: Context) {

    private var lastNotified: Pair<DateTime, DateTime>? = null

    @Synchronized
    fun notifyViolation(windowStart: DateTime, occurredAt: DateTime) {
        val violation = Pair(windowStart, occurredAt)
        if (violation == lastNotified) {
            return
        }
        lastNotified = violation

        val notification = NotificationCompat.Builder(context, "vt_alert_channel")
            .setSmallIcon(R.drawable.vt_alert)
            .setContentTitle(context.getString(R.string.violation_alert_title))
            .setContentText(context.getString(R.string.violation_alert_message, DateFormatter.formatTime(occurredAt, DateFormat.is24HourFormat(context))))
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(VIOLATION_NOTIFICATION_ID, notification)
    }

    companion object {
        private const val VIOLATION_NOTIFICATION_ID = 4200
    }
}
