/*
 * Three flows run through the real app screens. DashboardRun goes into Settings to change the
 * password and the HOS grid-editing settings; AppRun.launch starts the app for the
 * forgotten-password and sign-up flows, with the current activity read as the login screen. After
 * each action the looper settles in 300 ms steps until a dialog closes or an activity finishes,
 * and then both the device state and the server's answers or records are checked. shown finds
 * dialog fragments, including ones held by child fragment managers, and signInStatus tries a
 * password directly at the server's login endpoint.
 */
package com.solnonia.vtlib.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.activities.EulaActivity;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.authentication.dialogs.ForgotPasswordDialog;
import com.solnonia.vtlib.dialogs.MessageDialog;
import com.solnonia.vtlib.preferences.AppPreferenceFragment;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Job 4: the driver changes the password in Settings -> HOS; a driver who forgot it asks for a reset on the login screen; a new driver signs up there after the EULA. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {

    @Test
    public void changedPasswordIsKeptOnTheDeviceAndAtTheServer() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.app.clickDrawerItem("Settings");
            // await returns the Settings activity once it is shown, and the settle lets its
            // preference headers attach before findPreference runs.
            AppPreferencesActivity settings = run.await(AppPreferencesActivity.class);
            run.app.settle(300);
            AppPreferenceFragment headers = (AppPreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
            // findPreference looks the HOS header up by the string it is given as the key, here
            // the HOS title string.
            Preference hos = headers.findPreference(run.application.getString(R.string.preference_title_hos));
            hos.performClick();
            run.app.settle(300);

            run.tap(settings.findViewById(R.id.changePasswordBtn));
            // The positive button submits the three fields typed below.
            AlertDialog dialog = (AlertDialog) shown(settings, ChangePasswordDialog.class).getDialog();
            ((EditText) dialog.findViewById(R.id.currentPasswordET)).setText("driver123");
            ((EditText) dialog.findViewById(R.id.newPasswordET)).setText("newpass1");
            ((EditText) dialog.findViewById(R.id.confirmPasswordET)).setText("newpass1");
            run.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            // Polls for up to 30 s until the dialog closes; a timeout does not fail here, but the
            // assertions below do.
            for (long end = System.currentTimeMillis() + 30_000; dialog.isShowing() && System.currentTimeMillis() < end; ) run.app.settle(300);

            Account account = new Account("driver", run.application.getString(R.string.account_type));
            // The new password must be stored in the account and also be accepted by the server,
            // which means a 200 from a Basic-auth login.
            assertEquals("newpass1", AccountManager.get(run.application).getPassword(account));
            assertEquals(200, signInStatus(run.app, "newpass1"));

            // The driver turns on grid editing, picks a 5-minute increment, leaves the HOS settings (which saves them) and opens them again.
            if (!((CompoundButton) settings.findViewById(R.id.useGridViewEditing)).isChecked()) run.tap(settings.findViewById(R.id.useGridViewEditing));
            ((Spinner) settings.findViewById(R.id.spinnerGridViewEditIncrement)).setSelection(1);
            // The switch is tapped only if it is off, so an on state is never turned off, and
            // spinner item 1 is the one checked as 5 minutes. Going back closes the HOS page and
            // saves the settings; reopening it reads them back, so the final assertion sees the
            // stored value.
            settings.getOnBackPressedDispatcher().onBackPressed();
            run.app.settle(300);
            ((AppPreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder)).findPreference(run.application.getString(R.string.preference_title_hos)).performClick();
            run.app.settle(300);
            assertEquals("5 minutes", String.valueOf(((Spinner) settings.findViewById(R.id.spinnerGridViewEditIncrement)).getSelectedItem()));
        }
    }

    @Test
    public void forgottenPasswordResetIsRequestedFromTheLoginScreen() throws Exception {
        try (AppRun app = AppRun.launch("driver", "forgotten")) {
            FragmentActivity login = (FragmentActivity) app.current();
            assertTrue(app.click(R.id.forgotPasswordTv));
            AlertDialog dialog = (AlertDialog) shown(login, ForgotPasswordDialog.class).getDialog();
            // The dialog is confirmed without typing anything; the success message checked below
            // is formatted with the launched username.
            assertTrue(app.clickText(app.app.getString(R.string.ok)));
            for (long end = System.currentTimeMillis() + 30_000; dialog.isShowing() && System.currentTimeMillis() < end; ) app.settle(300);

            String message = app.app.getString(R.string.reset_password_success_message_format, "driver");
            // The message is searched for among all the texts under the MessageDialog's window.
            assertTrue(AppRun.textsOf(shown(login, MessageDialog.class).getDialog().getWindow().getDecorView()).contains(message));
        }
    }

    @Test
    public void newDriverSignsUpFromTheLoginScreenAfterTheEula() throws Exception {
        try (AppRun app = AppRun.launch("driver", "not-yet")) {
            // The EULA activity was started during launch and is found in AppRun's list of
            // activities; orElseThrow fails the test if it never opened.
            Activity eula = app.activities.stream().filter(a -> a instanceof EulaActivity).findFirst().orElseThrow();
            assertTrue(AppRun.textsOf(eula.getWindow().getDecorView()).contains(app.app.getString(R.string.eula_text)));
            // The login screen is the current activity before the sign-up tap, and the sign-up
            // screen is the current one after it.
            Activity login = app.current();
            assertTrue(app.click(R.id.signupTv));
            Activity signUp = app.current();
            ((EditText) signUp.findViewById(R.id.etFirstName)).setText("Nina");
            ((EditText) signUp.findViewById(R.id.etLastName)).setText("New");
            ((EditText) signUp.findViewById(R.id.etEmailAddress)).setText("nina@example.com");
            ((EditText) signUp.findViewById(R.id.etPhoneNum)).setText("555-0101");
            signUp.findViewById(R.id.btnSignUp).performClick();
            // Waits up to 30 s until the sign-up screen finishes itself.
            for (long end = System.currentTimeMillis() + 30_000; !signUp.isFinishing() && System.currentTimeMillis() < end; ) app.settle(300);
            // Android hands the sign-up's result back to the login screen.
            shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
            // The login's pending startActivityForResult intent is replayed with the sign-up's
            // result code and data, and this settle lets the login screen handle the result, so
            // the entered address appears there.
            app.settle(300);

            assertTrue(AppRun.textsOf(login.getWindow().getDecorView()).contains("nina@example.com"));
            // The server's log of requests received at api/free-registration must include the
            // address entered.
            assertTrue(app.server.records("standin/received?path=api/free-registration").contains("nina@example.com"));
        }
    }

    /** The last dialog of this type the screen's fragments show. */
    private static DialogFragment shown(FragmentActivity screen, Class<? extends DialogFragment> type) {
        // The last match is kept, so when several dialogs of the type exist, the one latest in
        // fragment order wins; the result is null when none is found.
        DialogFragment found = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = (DialogFragment) f;
            // Child fragments are searched only in added fragments; for the others an empty list
            // is used.
            for (Fragment child : f.isAdded() ? f.getChildFragmentManager().getFragments() : java.util.List.<Fragment>of()) if (type.isInstance(child)) found = (DialogFragment) child;
        }
        return found;
    }

    /**
     * A fresh OkHttpClient with no interceptor goes straight to the server's port, and only the
     * status code is returned.
     */
    private static int signInStatus(AppRun app, String password) throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:" + app.server.port + "/api/login")
                .header("Authorization", Credentials.basic("driver", password)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }
}
