package com.solnonia.vtlib.di.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A violation, known by its window start and occurrence, is alerted once; a new one again. */
@RunWith(RobolectricTestRunner.class)
public class ViolationUtilTest {

    @Test
    public void eachViolationIsAlertedOnce() {
        Context context = ApplicationProvider.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ViolationUtil util = new ViolationUtil(context);
        DateTime windowStart = new DateTime(2026, 1, 5, 6, 0);
        DateTime occurredAt = windowStart.plusHours(11);

        util.notifyViolation(windowStart, occurredAt);
        assertEquals(1, shadowOf(manager).size());

        manager.cancelAll();
        util.notifyViolation(windowStart, occurredAt);
        assertEquals(0, shadowOf(manager).size());

        util.notifyViolation(windowStart, occurredAt.plusHours(3));
        assertEquals(1, shadowOf(manager).size());
    }
}
