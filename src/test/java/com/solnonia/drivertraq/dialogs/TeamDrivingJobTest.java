package com.solnonia.drivertraq.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: with a co-driver logged in, "Switch co-driver" makes the other driver active after the password check. */
@RunWith(RobolectricTestRunner.class)
public class TeamDrivingJobTest {

    @Test
    public void switchCoDriverMakesTheAuthenticatedDriverActive() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.addDriver("codriver", "co123", 3, "Cody");
            UserSessionManager sessions = VtApplication.Companion.appState(run.application);
            sessions.addSession("codriver");
            assertEquals("codriver", sessions.getForegroundSession().getUsername());

            run.tap(run.dashboard.getView().findViewWithTag(run.application.getString(R.string.main_dashboard_btn2_tag)));
            Activity options = run.await(DriverOptionActivity.class);
            run.tap(options.getWindow().getDecorView().findViewWithTag(run.application.getString(R.string.driver_options_btn7_tag)));
            ListView drivers = ((AlertDialog) run.dialog()).getListView();
            int driver = "driver".equals(drivers.getItemAtPosition(0)) ? 0 : 1;
            drivers.performItemClick(drivers.getChildAt(driver), driver, driver);
            run.app.settle(300);
            run.type(R.id.passwordField, "driver123");
            run.tap(R.id.driverAuthOkBtn);
            run.app.settle(1000);

            assertEquals("driver", sessions.getForegroundSession().getUsername());
            assertEquals(2, sessions.getLoggedInSessions().size());
        }
    }
}
