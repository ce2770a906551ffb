/*
 * Signs in, then gives FcmService a new token and runs the registration worker by hand, checking
 * that the token reached the server's messaging-tokens records. It then copies a driver-history
 * record from the test server under a new uuid and note and posts it back, as another device
 * would. Finally it sends a change push to the driver and polls the local history until the copy
 * arrives.
 */
package com.solnonia.vtlib.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.work.AppWorkers;
import com.solnonia.vtlib.work.workers.FcmRegistrationWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** Job 32: a new FCM token is registered with the server for each account (by FcmRegistrationWorker from the app's WorkerFactory); a push message starts a sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAccountManager.class})
public class PushJobTest {

    @Test
    public void aNewTokenReachesTheServerAndAPushSyncsWhatAnotherDeviceSent() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            AppComponent graph = VtApplication.Companion.getInstance().getAppComponent();
            FcmService service = Robolectric.setupService(FcmService.class);

            // The host hands the app a new token; the registration work it queues sends it for each account.
            service.onNewToken("push-token-1");
            // The worker is built through AppWorkers with empty input and run directly, so the
            // test does not depend on WorkManager scheduling it.
            Worker registration = (Worker) AppWorkers.create(app.app, FcmRegistrationWorker.class, Data.EMPTY);
            assertEquals(ListenableWorker.Result.success(), registration.doWork());
            // The token is matched as a JSON fragment within the recorded request text.
            assertTrue(app.server.records("api/v2/messaging-tokens").contains("\"token\":\"push-token-1\""));

            // Another device sends a remark (like the one sign-in made here); the server's push for it brings it here.
            JsonArray sent = new JsonArray();
            // Polls for up to 30 seconds, settling 500 ms between reads, until the server holds
            // sign-in's own record. If none arrives, sent stays empty and get(0) below throws.
            for (long end = System.currentTimeMillis() + 30_000; sent.size() == 0 && System.currentTimeMillis() < end; app.settle(500)) {
                sent = JsonParser.parseString(app.server.records("api/v2/driver-history")).getAsJsonArray();
            }
            JsonObject remark = sent.get(0).getAsJsonObject();
            UUID uuid = UUID.randomUUID();
            // The server's id is dropped and a fresh uuid is set, so the posted copy is a new
            // record rather than the one sign-in made.
            remark.remove("id");
            remark.addProperty("uuid", uuid.toString());
            remark.addProperty("note", "Pushed from the office");
            app.server.post("api/v2/driver-history", "[" + remark + "]");
            service.onMessageReceived(new RemoteMessage.Builder("standin@fcm").addData("to", "driver")
                    .addData("type", "change").addData("objectType", "driverHistory").build());
            IDriverHistory read = null;
            for (long end = System.currentTimeMillis() + 30_000; read == null && System.currentTimeMillis() < end; ) {
                app.settle(500);
                // User 1 is the signed-in driver, and the lookup uses the uuid set above.
                read = graph.getDriverHistoryProvider().getByUserAndUuid(1L, uuid);
            }
            assertNotNull("the push did not sync the other device's remark", read);
            assertEquals("Pushed from the office", read.getNote());
        }
    }
}
