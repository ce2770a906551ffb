/*
 * Exercises VtHttpClient against one StandInServer, started before the class's tests and stopped
 * after them. signedIn adds the test account to AccountManager, storing either a session id from
 * the server or the literal expired as its token. It builds the client on an OkHttpClient whose
 * interceptor sends every request to the server's port. Each test makes one API call and checks
 * the response code or the exact exception class the client throws.
 */
package com.solnonia.vtlib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.adapters.ErrorResponseParser;
import com.solnonia.vtlib.exceptions.InvalidOperationException;
import com.solnonia.vtlib.exceptions.RecoverableServerException;
import com.solnonia.vtlib.exceptions.VtAuthenticationException;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/** The rules the sync rests on, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VtHttpClientTest {
    /**
     * Static, so one server process serves every test in the class.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Account account;
    private VtHttpClient client;

    private VtHttpClient signedIn(boolean withSession) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AccountManager accountManager = AccountManager.get(context);
        account = new Account("driver", context.getString(R.string.account_type));
        accountManager.addAccountExplicitly(account, "driver123", null);
        // withSession chooses the token stored under Full access: a fresh JSESSIONID from the
        // server, or the string expired.
        accountManager.setAuthToken(account, "Full access", withSession ? server.signIn() : "expired");
        VtDevicePreferences prefs = new VtDevicePreferences(context.getResources(), context.getPackageName(),
                PreferenceManager.getDefaultSharedPreferences(context));
        // The interceptor rewrites each request before it leaves, so the server host and port
        // configured in the app never need to be reachable.
        OkHttpClient okHttp = new OkHttpClient.Builder().addInterceptor(server.toThisPort()).build();
        return new VtHttpClient(context, okHttp, accountManager, prefs, new ErrorResponseParser());
    }

    @Test
    public void theSessionCookieIsSent() throws Exception {
        client = signedIn(true);
        // The try-with-resources closes the response body.
        try (Response response = client.executeCall(client.newApiCall(account, "api/v2/driver-history", null))) {
            assertEquals(200, response.code());
        }
    }

    @Test
    public void withoutAValidSessionTheUserIsToldToSignIn() throws Exception {
        client = signedIn(false);
        try {
            client.executeCall(client.newApiCall(account, "api/v2/driver-history", null));
            fail();
        } catch (Exception e) {
            // Comparing getClass exactly, rather than using instanceof, makes a subclass of the
            // expected exception fail the test.
            assertEquals(VtAuthenticationException.class, e.getClass());
        }
    }

    @Test
    public void aServerErrorReachesTheExceptionTheCodeDefines() throws Exception {
        client = signedIn(true);
        try {
            // The message check ties the exception to the text of the server's error answer for
            // this path.
            client.executeCall(client.newApiCall(account, "api/v2/server-error", null));
            fail();
        } catch (Exception e) {
            assertEquals(InvalidOperationException.class, e.getClass());
            assertEquals("Stand-in server error", e.getMessage());
        }
    }

    @Test
    public void anUnavailableServerIsRecoverable() throws Exception {
        client = signedIn(true);
        // Only the next call fails with 503, so later tests see normal answers.
        server.failNext(503, 1);
        try {
            client.executeCall(client.newApiCall(account, "api/v2/driver-history", null));
            fail();
        } catch (Exception e) {
            assertEquals(RecoverableServerException.class, e.getClass());
        }
    }
}
