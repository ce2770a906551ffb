/*
 * Signs a driver in through AppRun, reads back from the fake server the driver-history records the
 * sign-in uploaded, then posts a copy of the first one under a fresh uuid and triggers the refresh
 * menu item. The same app.server carries both directions. The final check reads the app's own
 * store through the DI graph, so it passes only if the refresh both downloaded and saved the
 * record. The graph is fetched after sign-in, while the AppRun is still open.
 */
package com.solnonia.vtlib.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** Job 31: sign-in syncs the driver's records to the server; the refresh item reads back what another device sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAccountManager.class})
public class SyncJobTest {

    @Test
    public void signInSendsTheRecordsAndRefreshReadsWhatAnotherDeviceSent() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            AppComponent graph = VtApplication.Companion.getInstance().getAppComponent();

            // The sign-in's own remark reached the server.
            JsonArray sent = JsonParser.parseString(app.server.records("api/v2/driver-history")).getAsJsonArray();
            // Only element 0 is checked, so the sign-in remark must be the first record the server
            // received.
            JsonObject remark = sent.get(0).getAsJsonObject();
            assertEquals("Authenticate", remark.get("note").getAsString());

            // The driver's other device sends a remark; the action bar's refresh brings it to this one.
            UUID uuid = UUID.randomUUID();
            // Dropping the server id and setting a new random uuid makes the posted copy a
            // distinct record, and the lookup below finds it by that uuid, so the original sign-in
            // remark cannot satisfy it.
            remark.remove("id");
            remark.addProperty("uuid", uuid.toString());
            remark.addProperty("note", "Sent from the tablet");
            app.server.post("api/v2/driver-history", "[" + remark + "]");
            // The click only starts the sync; awaitSync blocks until it is done, and without it
            // the lookup could run before the record is stored.
            shadowOf(app.drawer).clickMenuItem(R.id.menu_refresh);
            app.awaitSync();

            // Looks up user 1 with the new uuid; null means no stored record matched.
            IDriverHistory read = graph.getDriverHistoryProvider().getByUserAndUuid(1L, uuid);
            assertNotNull("the refresh did not store the other device's remark", read);
            assertEquals("Sent from the tablet", read.getNote());
        }
    }
}
