package com.solnonia.drivertraq.logreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Job 21: the main screen's "Log review" item starts inspection mode; "Review logs" shows today's log. */
@RunWith(RobolectricTestRunner.class)
public class LogReviewJobTest {

    @Test
    public void logReviewShowsTodaysLogForTheOfficer() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            app.clickDrawerItem("Log review");
            assertEquals(RoadsideInspectionStartActivity.class, app.current().getClass());
            assertTrue(((VtApplication) app.app).getAppComponent().getDevicePrefs().isRoadsideInspectionMode());

            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            app.click(R.id.startInspectionBtn);

            assertEquals(RoadsideInspectionActivity.class, app.current().getClass());
            String texts = app.texts();
            assertTrue(texts, texts.contains("SolnoNia"));
            assertTrue(texts, texts.contains("VTLIB1"));
        }
    }
}
