/*
 * Uses DashboardRun to feed the phone's GPS fixes while driving the dashboard. One test checks the
 * location text in the duty-status dialog, the same text on the stored event, and the
 * border-crossing entry logged after a later fix. The other claims the short-haul exception and
 * expects a warning only once a fix lies beyond the radius from the home terminal. Between fixes
 * the main looper is idled 31 seconds, so each fix arrives that much later on the app's clock than
 * the one before.
 */
package com.solnonia.vtlib.services.gps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.activities.ShortHaulViolationActivityDialog;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.services.VtService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 27: the phone's GPS fixes, taken by the app's service, give the location text of the driver's next event, the border crossing and the short-haul radius check. */
@RunWith(RobolectricTestRunner.class)
public class GpsLocationJobTest {

    @Test
    public void gpsFixesGiveTheLocationTextAndTheBorderCrossing() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // Android runs the service the app started at sign-in.
            assertNotNull(run.app.services.get(VtService.class.getName()));
            // The phone's GPS reports a fix 3 miles north of Bellingham, Washington.
            run.fix(48.80, -122.48);

            // The driver goes on duty: the dialog shows the location, and the event stores it.
            run.tap(R.id.dutyStatusLL);
            run.tap(R.id.onDutyEventCv);
            // The dialog's location field is already filled from the latest fix before the driver
            // types anything.
            assertEquals("3mi N Bellingham, WA", ((EditText) run.dialog().findViewById(R.id.locationET)).getText().toString());
            run.tap(R.id.changeStatusSaveBtn);
            // The loop keeps the last OnDuty event in user 1's history. If there is none, onDuty
            // stays null and the assertion below fails with an exception instead of a comparison.
            IDriverHistory onDuty = null;
            for (IDriverHistory h : new DriverHistoryProvider(run.app.app).queryByUserId(1)) {
                if (h.getEventType() == EventType.OnDuty) onDuty = h;
            }
            assertEquals("3mi N Bellingham, WA", onDuty.getLocation());

            // Half a minute on, the truck is across the border in British Columbia: the crossing is logged.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            // The second fix arrives only after the looper clock has moved 31 seconds past the
            // first.
            run.fix(49.05, -122.31);
            // The loop body only settles the app, and it keeps polling the history text for up to
            // 30 real seconds until the crossing entry shows up.
            for (long end = System.currentTimeMillis() + 30_000; !run.history().toString().contains("Crossed into BC") && System.currentTimeMillis() < end; ) run.app.settle(300);
            assertTrue(run.history().toString(), run.history().toString().contains("Crossed into BC, Canada from WA, USA"));
        }
    }

    @Test
    public void aShortHaulDriverIsWarnedPastTheRadiusFromTheHomeTerminal() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // The driver claims the short-haul exception in the driver options.
            run.claimException(HosException.ShortHaulNoLog, "Local deliveries");
            // Waiting for the sync here lets the exception claim finish before the first fix
            // arrives.
            run.app.awaitSync();

            // Colorado Springs lies within 100 air miles of the home terminal in Denver; Grand Junction does not.
            run.fix(38.83, -104.82);
            // A fix inside the radius must leave the current screen as it is, with no warning
            // dialog.
            assertFalse(run.app.current() instanceof ShortHaulViolationActivityDialog);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            run.fix(39.06, -108.55);
            // await returns once the warning activity has started, which happens only after the
            // second, distant fix.
            ShortHaulViolationActivityDialog warning = run.await(ShortHaulViolationActivityDialog.class);
            assertTrue(run.app.texts(), AppRun.textsOf(warning.getWindow().getDecorView()).contains("more than 100 air miles from your home terminal"));
        }
    }
}
