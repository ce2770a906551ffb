/*
 * Turns on the user's cargo securement reminder by writing it straight into the preferences data
 * store, switches the driver to Canada's rules from the country-flag dialog at a Calgary fix, and
 * lets the monitor take its first reading. It then moves the fix to Edmonton and polls until
 * CargoSecurementWarningActivityDialog is among the run's activities, then checks the warning
 * text.
 */
package com.solnonia.vtlib.services.service_cargo_securement;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.impl.UserPreferenceUtil;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 30: a driver on Canada's rules who has driven 280 km from the last recorded place is reminded to check the cargo securement. */
@RunWith(RobolectricTestRunner.class)
public class CargoSecurementJobTest {
    @Test
    public void drivingPastTheDistanceShowsTheWarning() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // The office's user setting, as the sync brings it: cargo securement reminders on.
            ((UserPreferenceUtil) run.dashboard.getUserPrefs()).getPrefsDataStore().putBoolean("canada_cargo_securement", true);
            // In Calgary the driver switches to Canada's rules: the service starts the reminders.
            run.fix(51.0447, -114.0719);
            // The flag is found through the dashboard fragment's view, and the radio button and
            // save button are then tapped in the dialog it opens.
            run.tap(run.dashboard.getView().findViewById(R.id.countryFlagIV));
            run.tap(R.id.countryCanRB);
            run.tap(R.id.saveBtn);
            // The monitor checks each minute: its first check takes Calgary as the place driven from.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            // The 61 seconds idled just above cover at least one per-minute check after Canada's
            // rules are saved.
            run.app.settle(500);
            // The truck reaches Edmonton, about 280 km on.
            run.fix(53.5461, -113.4938);
            Activity warning = null;
            // The 60-second limit is real time. Each pass also advances the looper clock 20
            // seconds, so three passes span one check interval, and settle runs after every pass.
            for (long end = System.currentTimeMillis() + 60_000; warning == null && System.currentTimeMillis() < end; run.app.settle(300)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
                // Every activity of the run is scanned, not only the current one, so the dialog is
                // found even when it is not on top.
                for (Activity a : run.app.activities) if (a instanceof CargoSecurementWarningActivityDialog) warning = a;
            }
            assertNotNull(run.app.texts(), warning);
            assertTrue(run.app.texts(), run.app.texts().contains("Please inspect your cargo securement."));
        }
    }
}
