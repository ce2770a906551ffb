package com.solnonia.vtlib.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.EditText;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.activities.freeregistration.SignUpActivity;
import com.solnonia.vtlib.network.StandInServer;
import com.solnonia.vtlib.preferences.UserPreferenceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Job 4: the driver changes the password from the settings, and a new user signs up for a free account, at the server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {
    private StandInServer server;
    private DashboardRun run;

    @Before
    public void startServer() throws Exception {
        run = new DashboardRun();
        server = new StandInServer(run.app.getResources().getInteger(R.integer.preference_server_http_port));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void changedPasswordIsKeptForTheAccount() throws Exception {
        Fragment settings = run.show(new UserPreferenceFragment());

        run.click(settings.getView().findViewById(R.id.changePasswordBtn));
        run.type(R.id.currentPasswordET, "driver123");
        run.type(R.id.newPasswordET, "newpass1");
        run.type(R.id.confirmPasswordET, "newpass1");
        ((AlertDialog) run.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.settle();
        run.settle();

        Account account = new Account("driver", run.app.getString(R.string.account_type));
        assertEquals("newpass1", AccountManager.get(run.app).getPassword(account));
    }

    @Test
    public void signUpHandsTheEmailBackToTheLoginScreen() throws Exception {
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        Activity screen = signUp.get();
        ((EditText) screen.findViewById(R.id.etFirstName)).setText("Nia");
        ((EditText) screen.findViewById(R.id.etLastName)).setText("New");
        ((EditText) screen.findViewById(R.id.etEmailAddress)).setText("nia@fleet.example");
        ((EditText) screen.findViewById(R.id.etPhoneNum)).setText("5550100");
        run.click(screen.findViewById(R.id.btnSignUp));
        run.settle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals("nia@fleet.example", Shadows.shadowOf(screen).getResultIntent().getStringExtra("result_intent_extra_email"));
    }
}
