package com.solnonia.drivertraq.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AuthenticatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: a co-driver signs in from the drawer ("Add driver"); "Switch co-driver" makes the other driver active after the password check. */
@RunWith(RobolectricTestRunner.class)
public class TeamDrivingJobTest {

    @Test
    public void coDriverSignsInFromTheDrawerThenSwitchingMakesTheAuthenticatedDriverActive() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // The co-driver signs in from the drawer's account header: "Add driver" opens the login screen.
            ((DrawerLayout) run.app.drawer.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
            run.tap(run.app.drawer.findViewById(R.id.account_container));
            ListView accounts = run.app.drawer.findViewById(R.id.account_items);
            for (int i = 0; i < accounts.getCount(); i++) {
                View row = accounts.getAdapter().getView(i, null, accounts);
                if (AppRun.textsOf(row).contains(run.application.getString(R.string.add_driver))) run.tap(row);
            }
            Activity login = run.await(AuthenticatorActivity.class);
            ((EditText) login.findViewById(R.id.accountNameEt)).setText("codriver");
            ((EditText) login.findViewById(R.id.passwordEt)).setText("co123");
            run.tap(login.findViewById(R.id.loginBtn));
            UserSessionManager sessions = VtApplication.Companion.appState(run.application);
            for (long end = System.currentTimeMillis() + 60_000; sessions.getLoggedInSessions().size() < 2 && System.currentTimeMillis() < end; ) run.app.settle(300);
            assertEquals("codriver", sessions.getForegroundSession().getUsername());
            run.app.awaitSync();
            run.app.click(R.id.personalUseYesBtn);
            // The main screen names the driver now at the wheel.
            assertTrue(run.app.texts(), run.app.texts().contains("Cody Codriver"));

            run.tapText(run.application.getString(R.string.main_hos_driver_options));
            run.await(DriverOptionActivity.class);
            run.tapText(run.application.getString(R.string.do_switch_co_driver));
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
