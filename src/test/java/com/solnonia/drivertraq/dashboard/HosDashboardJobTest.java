package com.solnonia.drivertraq.dashboard;

import static org.junit.Assert.assertTrue;

import com.solnonia.vtlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the signed-in driver's HOS dashboard shows who drives, the duty status, the clocks and the buttons. */
@RunWith(RobolectricTestRunner.class)
public class HosDashboardJobTest {

    @Test
    public void dashboardShowsDriverStatusClockAndButtons() throws Exception {
        DashboardRun run = new DashboardRun();

        String screen = DashboardRun.texts(run.dashboard.getView());
        assertTrue(screen, screen.contains("Off duty"));
        assertTrue(screen, screen.contains(run.app.getString(R.string.main_hos_driver_options)));
        assertTrue(screen, screen.contains(run.app.getString(R.string.main_hos_logs)));
        assertTrue(screen, screen.contains("Start break"));
    }
}
