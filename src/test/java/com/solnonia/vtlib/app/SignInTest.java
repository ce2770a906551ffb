/*
 * Drives sign-in through AppRun and checks what it leaves behind: an account of the app's type
 * with a foreground session, the language tapped on the login screen carried to the main screen,
 * and a wrong password that keeps the login screen up with no account added.
 */
package com.solnonia.vtlib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.TextView;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.authentication.AuthenticatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: sign-in from the launcher through the login screen, the first sync and the splash to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInReachesTheMainScreenWithTheAccountAndItsSession() throws Exception {
        try (AppRun run = AppRun.signIn("driver", "driver123")) {
            AccountManager accounts = AccountManager.get(run.app);
            assertEquals("driver", accounts.getAccountsByType(run.app.getString(R.string.account_type))[0].name);
            // The session is looked up through the application's state, not through the account,
            // so both the account and the session must exist for this test to pass.
            assertNotNull(VtApplication.Companion.appState(run.app).findForegroundSession());
        }
    }

    @Test
    public void spanishChosenOnTheLoginScreenShowsOnTheMainScreen() throws Exception {
        try (AppRun run = AppRun.signIn("driver", "driver123", R.id.langEsLL)) {
            // The login screen that the tap on ES recreated (the last of those the start path went through)
            Activity login = run.activities.stream().filter(a -> a instanceof AuthenticatorActivity).reduce((a, b) -> b).get();
            assertEquals("Mostrar contraseña", ((TextView) login.findViewById(R.id.showPasswordCb)).getText().toString());
            // The screen's texts serve as the failure message, so a miss shows what was on screen.
            assertTrue(run.texts(), run.texts().contains("Fuera de servicio"));
        }
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheLoginScreen() throws Exception {
        try (AppRun run = AppRun.launch("driver", "wrong")) {
            // A null drawer means the main screen was never reached.
            assertNull(run.drawer);
            assertEquals("AuthenticatorActivity", run.current().getClass().getSimpleName());
            assertEquals(0, AccountManager.get(run.app).getAccountsByType(run.app.getString(R.string.account_type)).length);
        }
    }
}
