package com.solnonia.vtlib.dialogs;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.dialogs.UncertifiedLogsDialogFragment;
import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** Job 3: the action bar's logout, confirmed with "go off duty", syncs, records off duty and the logout, and ends the session. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Test
    public void logoutRecordsOffDutyAndEndsTheSession() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // The office's user setting, as the sync brings it: offer to go off duty at logout.
            ((UserPreferenceUtil) run.dashboard.getUserPrefs()).getPrefsDataStore().putBoolean("off_duty_on_logout", true);
            run.tap(R.id.dutyStatusLL);
            run.tap(R.id.onDutyEventCv);
            run.tap(R.id.changeStatusSaveBtn);

            assertTrue(Shadows.shadowOf(run.app.drawer).clickMenuItem(R.id.menu_logout));
            run.app.settle(500);
            assertTrue(((CheckBox) run.dialog().findViewById(R.id.cb_logout_go_off_duty)).isChecked());
            run.tap(R.id.okBtn);
            run.await(SplashActivity.class);
            run.app.settle(1000);

            assertTrue(VtApplication.Companion.appState(run.application).getLoggedInSessions().isEmpty());
            assertTrue(run.history().toString(), run.history().contains("OffDuty "));
            assertTrue(run.history().toString(), run.history().contains("Remark Unauthenticate"));
        }
    }

    /** The uncertified-logs dialog shown for a logout: once it closes (here at once: no past day is left to certify), the logout goes on. */
    @Test
    public void uncertifiedLogsDialogForALogoutEndsTheSessionWhenItCloses() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            ArrayList<Account> accounts = new ArrayList<>();
            accounts.add(VtApplication.Companion.appState(run.application).getUserSession().getAccount());
            UncertifiedLogsDialogFragment.Companion.newInstance(true, accounts)
                    .show(((AppCompatActivity) run.app.drawer).getSupportFragmentManager(), "UncertifiedLogsDialog");
            run.await(SplashActivity.class);
            run.app.settle(1000);

            assertTrue(VtApplication.Companion.appState(run.application).getLoggedInSessions().isEmpty());
        }
    }
}
