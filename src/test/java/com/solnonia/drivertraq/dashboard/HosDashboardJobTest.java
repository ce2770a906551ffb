/*
 * Signs in, then checks that the main screen's visible texts include the off-duty status, the
 * driver options and logs buttons, and the start-break control.
 */
package com.solnonia.drivertraq.dashboard;

import static org.junit.Assert.assertTrue;

import com.solnonia.vtlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: after sign-in the main screen shows the HOS dashboard: duty status, clocks and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class HosDashboardJobTest {

    @Test
    public void mainScreenShowsTheDashboard() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // All visible texts on the screen; each assertion prints them when it fails.
            String screen = run.app.texts();
            assertTrue(screen, screen.contains("Off duty"));
            assertTrue(screen, screen.contains(run.application.getString(R.string.main_hos_driver_options)));
            assertTrue(screen, screen.contains(run.application.getString(R.string.main_hos_logs)));
            assertTrue(screen, screen.contains("Start break"));
        }
    }
}
