package com.solnonia.vtlib.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.activities.freeregistration.SignUpActivity;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 4: the driver changes the password in the settings, and a new user signs up for a free account, at the server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {

    @Test
    public void changedPasswordIsKeptForTheAccount() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.app.clickDrawerItem("Settings");
            run.await(AppPreferencesActivity.class);
            assertTrue(run.app.texts(), run.app.clickText(run.application.getString(R.string.preference_title_user_preference))
                    || run.app.clickText(run.application.getString(R.string.preference_title_hos)));

            run.tap(R.id.changePasswordBtn);
            run.type(R.id.currentPasswordET, "driver123");
            run.type(R.id.newPasswordET, "newpass1");
            run.type(R.id.confirmPasswordET, "newpass1");
            run.tap(((AlertDialog) run.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
            run.app.settle(1000);

            Account account = new Account("driver", run.application.getString(R.string.account_type));
            assertEquals("newpass1", AccountManager.get(run.application).getPassword(account));
        }
    }

    @Test
    public void signUpHandsTheEmailBackToTheLoginScreen() throws Exception {
        // The login screen, where the sign-up link is; SignUpActivity is what the link opens.
        try (AppRun app = AppRun.launch("driver", "wrong")) {
            Activity screen = app.start(new android.content.Intent(app.app, SignUpActivity.class));
            ((EditText) screen.findViewById(R.id.etFirstName)).setText("Nia");
            ((EditText) screen.findViewById(R.id.etLastName)).setText("New");
            ((EditText) screen.findViewById(R.id.etEmailAddress)).setText("nia@fleet.example");
            ((EditText) screen.findViewById(R.id.etPhoneNum)).setText("5550100");
            app.click(R.id.btnSignUp);
            app.settle(1000);

            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
            assertEquals("nia@fleet.example", Shadows.shadowOf(screen).getResultIntent().getStringExtra("result_intent_extra_email"));
        }
    }
}
