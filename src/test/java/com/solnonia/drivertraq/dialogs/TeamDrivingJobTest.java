package com.solnonia.drivertraq.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: with a co-driver signed in, "Switch co-driver" makes the other driver active after the password check. */
@RunWith(RobolectricTestRunner.class)
public class TeamDrivingJobTest {

    @Test
    public void switchCoDriverMakesTheAuthenticatedDriverActive() throws Exception {
        DashboardRun run = new DashboardRun();
        run.addDriver("codriver", "co123", 2, "Cody");
        UserSessionManager sessions = VtApplication.Companion.appState(run.app);
        sessions.addSession("codriver");
        assertEquals("codriver", sessions.getForegroundSession().getUsername());

        Activity options = run.start(DriverOptionActivity.class, new Intent());
        run.click(options.getWindow().getDecorView().findViewWithTag(run.app.getString(R.string.driver_options_btn7_tag)));
        ListView drivers = ((AlertDialog) run.dialog()).getListView();
        int driver = "driver".equals(drivers.getItemAtPosition(0)) ? 0 : 1;
        drivers.performItemClick(drivers.getChildAt(driver), driver, driver);
        run.settle();
        run.type(R.id.passwordField, "driver123");
        run.click(run.dialog().findViewById(R.id.driverAuthOkBtn));
        run.startNext(SplashActivity.class);

        assertEquals("driver", sessions.getForegroundSession().getUsername());
        assertEquals(2, sessions.getLoggedInSessions().size());
    }
}
