package com.solnonia.vtlib.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.adapters.ErrorResponseParser;
import com.solnonia.vtlib.api.DriverHistoryApi;
import com.solnonia.vtlib.json.adapter.DateTimeAdapter;
import com.solnonia.vtlib.json.adapter.DateTimeZoneAdapter;
import com.solnonia.vtlib.json.adapter.DurationAdapter;
import com.solnonia.vtlib.json.adapter.LocalDateAdapter;
import com.solnonia.vtlib.json.adapter.LocalTimeAdapter;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.network.StandInServer;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;

/** Job 31: a record one device sends through the app's API classes is read back by a second device. */
@RunWith(RobolectricTestRunner.class)
public class RecordSyncTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** One device: its own signed-in session and its own HTTP client, as the app builds them. */
    private DriverHistoryApi device(Account account) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AccountManager accountManager = AccountManager.get(context);
        accountManager.addAccountExplicitly(account, "driver123", null);
        accountManager.setAuthToken(account, "Full access", server.signIn());
        VtDevicePreferences prefs = new VtDevicePreferences(context.getResources(), context.getPackageName(),
                PreferenceManager.getDefaultSharedPreferences(context));
        OkHttpClient okHttp = new OkHttpClient.Builder().addInterceptor(server.toThisPort()).build();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                .registerTypeAdapter(DateTimeZone.class, new DateTimeZoneAdapter())
                .registerTypeAdapter(Duration.class, new DurationAdapter())
                .registerTypeAdapter(LocalDate.class, new LocalDateAdapter())
                .registerTypeAdapter(LocalTime.class, new LocalTimeAdapter())
                .create();
        return new DriverHistoryApi(context.getString(R.string.api_driver_history),
                new VtHttpClient(context, okHttp, accountManager, prefs, new ErrorResponseParser()), gson);
    }

    @Test
    public void aRecordSentByOneDeviceIsReadBackByAnother() throws Exception {
        String type = ApplicationProvider.getApplicationContext().getString(R.string.account_type);
        Account first = new Account("driver", type);
        Account second = new Account("driver-tablet", type);
        DriverHistoryApi firstDevice = device(first);
        DriverHistoryApi secondDevice = device(second);

        DriverHistory history = new DriverHistory();
        history.setUuid(UUID.randomUUID());
        history.setUserServerId(1L);
        history.setNote("Pre-trip inspection");
        IDriverHistory sent = firstDevice.create(first, history).getBody();
        assertTrue(sent.getUpdatedAt() > 0L);

        List<IDriverHistory> read = secondDevice.fetchAll(second,
                Collections.singletonMap("from-change-timestamp", "2000-01-01T00:00:00.000Z")).getBody();
        assertEquals(1, read.size());
        assertEquals(sent.getUpdatedAt(), read.get(0).getUpdatedAt());
        assertEquals("Pre-trip inspection", read.get(0).getNote());
        assertEquals(history.getUuid(), read.get(0).getUuid());
    }
}
