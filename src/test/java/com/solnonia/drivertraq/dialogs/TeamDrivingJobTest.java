/*
 * Drives team driving end to end through the UI: a second driver signs in from the drawer's
 * account header, the driver-options screen switches the active driver back after a password
 * check, and the drawer's account rows hand the wheel over and back. Sign-in and switching finish
 * asynchronously, so the test polls the shared UserSessionManager until its logged-in, foreground
 * or background session reaches the expected state. makeDriver relies on tapAccountRow to find the
 * live main screen and open the password dialog each time, so it can be called repeatedly as the
 * active driver changes.
 */
package com.solnonia.drivertraq.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AuthenticatorActivity;
import com.solnonia.vtlib.model.IUserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: a co-driver signs in from the drawer ("Add driver"); "Switch co-driver" makes the other driver active after the password check; "Make driver" hands the wheel over and back. */
@RunWith(RobolectricTestRunner.class)
public class TeamDrivingJobTest {

    @Test
    public void coDriverSignsInFromTheDrawerThenSwitchingMakesTheAuthenticatedDriverActive() throws Exception {
        // try-with-resources makes close run even when an assertion fails part way through.
        try (DashboardRun run = new DashboardRun()) {
            // The co-driver signs in from the drawer's account header: "Add driver" opens the login screen.
            ((DrawerLayout) run.app.drawer.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            // The drawer is opened without animation, so the account header is in place for this
            // tap; the "Add driver" entry appears only after the header is tapped.
            run.tap(run.app.drawer.findViewById(R.id.account_container));
            run.tapText(run.application.getString(R.string.add_driver));
            Activity login = run.await(AuthenticatorActivity.class);
            ((EditText) login.findViewById(R.id.accountNameEt)).setText("codriver");
            ((EditText) login.findViewById(R.id.passwordEt)).setText("co123");
            run.tap(login.findViewById(R.id.loginBtn));
            // The session manager is read from the application state, the same object the later
            // waits and asserts check.
            UserSessionManager sessions = VtApplication.Companion.appState(run.application);
            // Sign-in completes in the background: this polls for up to 60 s, 300 ms at a time,
            // until two sessions are logged in; on timeout the loop ends and the assertion below
            // fails instead of hanging.
            for (long end = System.currentTimeMillis() + 60_000; sessions.getLoggedInSessions().size() < 2 && System.currentTimeMillis() < end; ) run.app.settle(300);
            // The driver who has just signed in becomes the foreground session.
            assertEquals("codriver", sessions.getForegroundSession().getUsername());
            // Waits for the sign-in's sync to end before the personal-use choice is answered.
            run.app.awaitSync();
            run.app.click(R.id.personalUseYesBtn);
            // The main screen names the driver now at the wheel.
            assertTrue(run.app.texts(), run.app.texts().contains("Cody Codriver"));

            run.tapText(run.application.getString(R.string.main_hos_driver_options));
            run.await(DriverOptionActivity.class);
            run.tapText(run.application.getString(R.string.do_switch_co_driver));
            // The switch dialog is the latest AlertDialog, and its rows are usernames.
            ListView drivers = ((AlertDialog) run.dialog()).getListView();
            // Row order is not assumed: the index is 0 when the first row is "driver", otherwise
            // 1, which holds only because exactly two sessions exist.
            int driver = "driver".equals(drivers.getItemAtPosition(0)) ? 0 : 1;
            drivers.performItemClick(drivers.getChildAt(driver), driver, driver);
            run.app.settle(300);
            // The password of the driver being switched to, not of the current one, is entered.
            run.type(R.id.passwordField, "driver123");
            run.tap(R.id.driverAuthOkBtn);
            // Gives the switch time to complete before the sessions are read.
            run.app.settle(1000);

            // Switching changes only which session is in front; both sessions stay logged in.
            assertEquals("driver", sessions.getForegroundSession().getUsername());
            assertEquals(2, sessions.getLoggedInSessions().size());

            // "Make driver" on the co-driver's row in the drawer, then back: the other driver's row still opens.
            makeDriver(run, "codriver", "co123");
            makeDriver(run, "driver", "driver123");
            // After handing the wheel over and back, the co-driver's row must still open the
            // password dialog.
            assertNotNull("the co-driver's row opens nothing", tapAccountRow(run, "codriver"));
        }
    }

    /** Taps this driver's row in the main screen's account list; returns the password dialog it opens, or null. */
    static Dialog tapAccountRow(DashboardRun run, String name) throws Exception {
        Activity main = null;
        // Keeps the last MainActivityDrawer that is not finishing, since screens from earlier
        // steps may still be in the list; when none matches, main stays null and the next line
        // throws.
        for (Activity activity : run.app.activities) if (activity instanceof MainActivityDrawer && !activity.isFinishing()) main = activity;
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView accounts = main.findViewById(R.id.account_items);
        // The account list appears only after the header is tapped, so the tap is skipped when the
        // list is already shown.
        if (accounts.getVisibility() != View.VISIBLE) run.tap(main.findViewById(R.id.account_container));
        for (int i = 0; i < accounts.getCount(); i++) {
            Object row = accounts.getItemAtPosition(i);
            // Rows are matched by session token against the name passed in, and rows that are not
            // sessions are skipped; when nothing matches, no click happens and the lookup below
            // returns null.
            if (row instanceof IUserSession && name.equals(((IUserSession) row).getSessionToken())) {
                // The adapter builds the row view, so the click works even for a row that has no
                // child view in the list.
                accounts.performItemClick(accounts.getAdapter().getView(i, null, accounts), i, i);
                // Gives the tap time to show the dialog fragment before it is looked up.
                run.app.settle(500);
            }
        }
        // The dialog is found through its fragment tag; the result is null when no row matched or
        // the tap opened nothing.
        DialogFragment auth = (DialogFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("SwitchDriverAuthenticationDialog");
        return auth == null ? null : auth.getDialog();
    }

    /** The driver's row, "Make driver" confirmed, the password: that driver drives. */
    static void makeDriver(DashboardRun run, String name, String password) throws Exception {
        Dialog auth = tapAccountRow(run, name);
        assertNotNull(name + "'s row opens nothing", auth);
        // "Make driver" first asks for confirmation in a separate alert, and its positive button
        // must be pressed before the password field is used.
        run.tap(auth.findViewById(R.id.makeDriver));
        ((AlertDialog) run.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) auth.findViewById(R.id.passwordField)).setText(password);
        // The password is checked when OK is tapped; a wrong one leaves the sessions unchanged,
        // and the wait below times out.
        run.tap(auth.findViewById(R.id.driverAuthOkBtn));
        UserSessionManager sessions = VtApplication.Companion.appState(run.application);
        // Polls for up to 60 s until the named driver is the background session's user.
        for (long end = System.currentTimeMillis() + 60_000; !name.equals(sessions.getBackgroundSession().getUsername()) && System.currentTimeMillis() < end; ) run.app.settle(300);
        assertEquals(name, sessions.getBackgroundSession().getUsername());
        // Lets the handover settle before the caller taps the next row.
        run.app.settle(1000);
    }
}
