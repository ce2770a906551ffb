package com.solnonia.vtlib.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.network.StandInPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** Job 32: a new FCM token is registered with the server for the signed-in account; a push message starts a sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAccountManager.class, StandInPort.class})
public class PushJobTest {

    @Test
    public void aNewTokenReachesTheServerAndAPushSyncsWhatAnotherDeviceSent() throws Exception {
        java.io.PrintStream ps = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/sync-probe.txt"), true);
        System.setOut(ps); System.setErr(ps); org.robolectric.shadows.ShadowLog.stream = ps; System.setProperty("standin.log", "true");
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            AppComponent graph = VtApplication.Companion.getInstance().getAppComponent();
            FcmService service = Robolectric.setupService(FcmService.class);

            // The host hands the app a new token: FcmRegistrationWorker sends it for each account.
            service.onNewToken("push-token-1");
            for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
                    && !app.server.records("api/v2/messaging-tokens").contains("push-token-1"); ) {
                app.settle(500);
            }
            System.out.println("WORK " + androidx.work.WorkManager.getInstance(app.app).getWorkInfosForUniqueWork("TASK_GCM_REGISTRATION").get());
            System.out.println("TOKENS " + app.server.records("api/v2/messaging-tokens"));
            assertTrue(app.server.records("api/v2/messaging-tokens").contains("\"token\":\"push-token-1\""));

            // Another device sends a remark; the server's push for it brings it here.
            JsonObject remark = JsonParser.parseString(app.server.records("api/v2/driver-history"))
                    .getAsJsonArray().get(0).getAsJsonObject();
            UUID uuid = UUID.randomUUID();
            remark.remove("id");
            remark.addProperty("uuid", uuid.toString());
            remark.addProperty("note", "Pushed from the office");
            app.server.post("api/v2/driver-history", "[" + remark + "]");
            service.onMessageReceived(new RemoteMessage.Builder("standin@fcm").addData("to", "driver")
                    .addData("type", "change").addData("objectType", "driverHistory").build());
            IDriverHistory read = null;
            for (long end = System.currentTimeMillis() + 30_000; read == null && System.currentTimeMillis() < end; ) {
                app.settle(500);
                read = graph.getDriverHistoryProvider().getByUserAndUuid(1L, uuid);
            }
            assertNotNull("the push did not sync the other device's remark", read);
            assertEquals("Pushed from the office", read.getNote());
        }
    }
}
