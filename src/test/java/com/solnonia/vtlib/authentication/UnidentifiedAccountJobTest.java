package com.solnonia.vtlib.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.authenticator.AccountAuthenticator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 29: sign-in also signs the account's unidentified driver in; Android may not remove that account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAccountManager.class})
public class UnidentifiedAccountJobTest {

    @Test
    public void signInAddsTheUnidentifiedDriverAccountWhichCannotBeRemoved() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            AccountManager accounts = AccountManager.get(app.app);
            Account unidentified = null, driver = null;
            for (Account account : accounts.getAccountsByType(app.app.getString(R.string.account_type))) {
                if (account.name.equals("1@unidentifieddriver.com")) unidentified = account;
                if (account.name.equals("driver")) driver = account;
            }
            assertEquals("true", accounts.getUserData(unidentified, "IS_UNIDENTIFIED_DRIVER"));
            assertEquals("2", accounts.getUserData(unidentified, "USER_ID"));
            UserSessionManager sessions = VtApplication.Companion.getInstance().getAppComponent().getUserSessionManager();
            assertEquals(unidentified, sessions.getAccountSession().getAccount());

            // Android asks the app's authenticator before it removes an account.
            AccountAuthenticator authenticator = new AccountAuthenticator(app.app);
            assertFalse(authenticator.getAccountRemovalAllowed(null, unidentified).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
            assertTrue(authenticator.getAccountRemovalAllowed(null, driver).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        }
    }
}
