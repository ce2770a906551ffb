/*
 * Builds a DriverDailyRequest by hand, with its own account, preferences, an HTTP client routed
 * through StandInServer, and a FailedResourceSyncDao. It then stores one failed upload of a
 * certified daily log and retries it twice. The first retry meets a 503 and must leave the stored
 * record in place; the second must succeed and remove it. A new server is made before each test
 * and stopped after it, so no server outlives a test.
 */
package com.solnonia.vtlib.api;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.adapters.ErrorResponseParser;
import com.solnonia.vtlib.model.impl.DriverDaily;
import com.solnonia.vtlib.model.impl.FailedResourceSync;
import com.solnonia.vtlib.model.impl.ResourceOwner;
import com.solnonia.vtlib.network.StandInServer;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import okhttp3.OkHttpClient;

/** A certified-log upload that fails on a recoverable server error is kept, and sent on the next try. */
@RunWith(RobolectricTestRunner.class)
public class FailedUploadRetryTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aFailedRequestIsKeptForRetry() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account("driver", context.getString(R.string.account_type));
        // The account gets a password and, under "Full access", an auth token taken from the
        // server's own signIn; this is the account that retryFailedUpload receives below.
        accountManager.addAccountExplicitly(account, "driver123", null);
        accountManager.setAuthToken(account, "Full access", server.signIn());
        VtDevicePreferences prefs = new VtDevicePreferences(context.getResources(), context.getPackageName(),
                PreferenceManager.getDefaultSharedPreferences(context));
        // Every request of this client passes through the server's toThisPort interceptor.
        OkHttpClient okHttp = new OkHttpClient.Builder().addInterceptor(server.toThisPort()).build();
        VtHttpClient client = new VtHttpClient(context, okHttp, accountManager, prefs, new ErrorResponseParser());
        FailedResourceSyncDao failedSyncs = new FailedResourceSyncDao(context);
        DriverDailyRequest request = new DriverDailyRequest(context, context.getString(R.string.api_driver_daily), client, new Gson(), failedSyncs);

        DriverDaily daily = new DriverDaily();
        daily.setCertified(true);
        daily.setLogDate(new LocalDate(2026, 12, 1));
        daily.setLastChangedDate(new DateTime(1000L));
        // An empty temporary file gives the failed sync a real PDF path to store.
        File pdf = File.createTempFile("certified-log", ".pdf");
        failedSyncs.insertSync(FailedResourceSync.Companion.createForDriverDaily(daily, pdf));
        // The record is read back from the DAO, so the retry gets the stored row rather than the
        // object that was built.
        FailedResourceSync failed = failedSyncs.findByOwnerType(ResourceOwner.DRIVER_DAILY).get(0);

        // The next request is answered with 503, and the second retry below expects the server to
        // answer normally again.
        server.failNext(503, 1);
        request.retryFailedUpload(account, failed, daily);
        // One record remains: the recoverable failure left it for another try.
        assertEquals(1, failedSyncs.findByOwnerType(ResourceOwner.DRIVER_DAILY).size());

        request.retryFailedUpload(account, failed, daily);
        // After a successful send the record is removed, leaving none of this owner type.
        assertEquals(0, failedSyncs.findByOwnerType(ResourceOwner.DRIVER_DAILY).size());
    }
}
