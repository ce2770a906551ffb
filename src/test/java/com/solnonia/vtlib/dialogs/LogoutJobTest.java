package com.solnonia.vtlib.dialogs;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.UserPreferenceUtil;
import com.solnonia.vtlib.network.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 3: the action bar's logout, confirmed with "go off duty", syncs, records off duty and the logout, and ends the session. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Test
    public void logoutRecordsOffDutyAndEndsTheSession() throws Exception {
        DashboardRun run = new DashboardRun();
        StandInServer server = new StandInServer(run.app.getResources().getInteger(R.integer.preference_server_http_port));
        AccountManager.get(run.app).setAuthToken(new Account("driver", run.app.getString(R.string.account_type)), "Full access", server.signIn());
        // The office's user setting, as the sync brings it: offer to go off duty at logout.
        ((UserPreferenceUtil) run.dashboard.getUserPrefs()).getPrefsDataStore().putBoolean("off_duty_on_logout", true);
        run.click(run.dashboard.getView().findViewById(R.id.dutyStatusLL));
        run.click(run.dialog().findViewById(R.id.onDutyEventCv));
        run.click(run.dialog().findViewById(R.id.changeStatusSaveBtn));

        run.dashboard.getParentFragmentManager().beginTransaction().remove(run.dashboard).commitNow();

        Activity screen = run.start(DriverOptionActivity.class, new Intent());
        assertTrue(Shadows.shadowOf(screen).clickMenuItem(R.id.menu_logout));
        run.settle();
        assertTrue(((CheckBox) run.dialog().findViewById(R.id.cb_logout_go_off_duty)).isChecked());
        run.click(run.dialog().findViewById(R.id.okBtn));
        run.settle();
        run.startNext(SplashActivity.class);

        assertTrue(VtApplication.Companion.appState(run.app).getLoggedInSessions().isEmpty());
        assertTrue(run.history().toString(), run.history().contains("OffDuty "));
        assertTrue(run.history().toString(), run.history().contains("Remark Unauthenticate"));
        server.stop();
    }
}
