/*
 * Checks the driving lock screen in a DashboardRun. driveOff posts sticky connection and speed
 * events to the EventBus, which bring up LockScreenWarningActivity. The second test seeds a duty
 * history, then advances the clock one minute at a time until both the violation notification and
 * the partner broadcast appear. It then checks that the lock screen warns of the violation and
 * that the alert's intent opens the violation dialog.
 */
package com.solnonia.drivertraq.lock_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.services.service_violation.DriverViolationActivityDialog;
import com.solnonia.vtlib.util.DateFormatter;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** Job 12: the vehicle bus reports the truck moving while the dashboard is up: the driving lock screen covers it. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenWarningActivityTest {
    @Test
    public void movingVehicleLocksTheScreen() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            driveOff();
            LockScreenWarningActivity lock = run.await(LockScreenWarningActivity.class);

            // the driver's status, and no violation ahead for a driver who has not worked yet
            String screen = AppRun.textsOf(lock.getWindow().getDecorView());
            assertTrue(screen, screen.contains("Off duty"));
            assertTrue(screen, screen.contains("00:00"));
        }
    }

    /**
     * Job 12: 11.5 hours of driving today, after a 30-minute break: the per-minute recalculation alerts the driver and the
     * partner apps of the 11-hour violation, the lock screen names it, and a tap on the alert opens it.
     */
    @Test
    public void elevenHourDrivingViolationIsAlertedShownAndOpened() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            DateTime now = DateTime.now();
            // Events come in pairs of type and start time. Driving runs from 12 h ago to 6 h ago
            // (6 h), then off duty until 330 min ago (a 30-minute break), then driving since 330
            // min ago (5.5 h). That gives 11.5 h in total, so the 11 h limit was crossed 30
            // minutes ago.
            run.sendHistory(EventType.OffDuty, now.minusHours(40), EventType.OnDuty, now.minusMinutes(750), EventType.Driving, now.minusHours(12),
                    EventType.OffDuty, now.minusHours(6), EventType.Driving, now.minusMinutes(330));
            // The expected alert text carries the time at which the limit was crossed, which is
            // now minus 30 minutes.
            String since = run.application.getString(R.string.violation_alert_message, DateFormatter.formatTime(now.minusMinutes(30), false));
            NotificationManager notifications = (NotificationManager) run.application.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification alert = null;
            List<String> rules = null;
            // Runs for at most 60 seconds of wall time and stops as soon as both the notification
            // and the rule list have been seen.
            for (long end = System.currentTimeMillis() + 60_000; (alert == null || rules == null) && System.currentTimeMillis() < end; ) {
                ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // the recalculation runs every minute
                run.app.settle(500);
                for (Notification shown : shadowOf(notifications).getAllNotifications())
                    if (since.equals(shown.extras.getString(Notification.EXTRA_TEXT))) alert = shown;
                // Broadcast intents accumulate across rounds, so the most recent violation update
                // carrying rule types wins.
                for (Intent sent : shadowOf(run.app.app).getBroadcastIntents())
                    if ("com.solnonia.intent.action.HOS_DRIVER_VIOLATION_UPDATE".equals(sent.getAction()) && sent.hasExtra("HOS_EXTRA_DV_DRIVING_RULE_TYPE"))
                        rules = sent.getStringArrayListExtra("HOS_EXTRA_DV_DRIVING_RULE_TYPE");
            }
            assertNotNull("no alert: " + shadowOf(notifications).getAllNotifications(), alert);
            // Exactly one rule must be reported, the shift driving-hours rule.
            assertEquals(List.of(DrivingRuleType.SHIFT_DRIVE_HOURS.getLabel()), rules);

            // Moving again after the violation brings up the lock screen, which must now carry the
            // drive-time warning.
            driveOff();
            String screen = AppRun.textsOf(run.await(LockScreenWarningActivity.class).getWindow().getDecorView());
            assertTrue(screen, screen.contains(run.application.getString(R.string.drive_time_warning)));
            assertTrue(screen, screen.contains("00:00"));

            // Starts the intent saved in the alert's PendingIntent directly, as a tap on the
            // notification would.
            run.app.start(shadowOf(alert.contentIntent).getSavedIntent());
            run.await(DriverViolationActivityDialog.class);
            // The opened dialog must show the same crossing-time message as the notification.
            assertTrue(run.app.texts(), AppRun.textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(since));
        }
    }

    /**
     * Sticky posts reach subscribers that register after the post. The connected status goes
     * first, then data reporting a speed of 90.0.
     */
    private static void driveOff() {
        VbusData moving = new VbusData();
        moving.setSpeed(90.0);
        EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTED));
        EventBus.getDefault().postSticky(new VbusDataEvent(moving));
    }
}
