/*
 * Checks the partner-app broadcasts through a signed-in app run. Sign-in must have sent a
 * login-details broadcast. Queries go through deliver(), which calls the manifest's receivers the
 * way Android would, and last() then finds the newest reply with the matching _RESULT action. The
 * vehicle-update test syncs first, updates the truck's plate by broadcast, syncs again and checks
 * the stored server assets.
 */
package com.solnonia.hos_integration.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.hvat.commandalkon.state.CommandAlkonStateChangeTest;
import com.solnonia.vtlib.app.AppRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 39: sign-in is announced to partner apps, and a partner's query is answered with its _RESULT broadcast. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationBroadcastsTest {

    @Test
    public void loginIsAnnouncedAndLoggedInUsersQueryIsAnswered() throws Exception {
        // Signing in as "driver" is what makes that name appear as userEmail in the logged-in
        // users JSON below.
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            assertTrue(last(app, "com.solnonia.intent.action.HOS_LOGIN_DETAILS") != null);

            Intent query = new Intent("com.solnonia.intent.action.HOS_GET_LOGGED_IN_USERS").putExtra("REQUEST_CODE", 7);
            // deliver() also settles the app for a second, so the reply has been broadcast by the
            // time last() looks for it.
            CommandAlkonStateChangeTest.deliver(app, query);

            Intent reply = last(app, "com.solnonia.intent.action.HOS_GET_LOGGED_IN_USERS_RESULT");
            assertEquals(7, reply.getIntExtra("REQUEST_CODE", 0));
            // -1 is the result code expected for an answered query; the request code 7 comes back
            // as sent.
            assertEquals(-1, reply.getIntExtra("RESULT_CODE", 0));
            assertTrue(reply.getStringExtra("HOS_EXTRA_LOGGED_IN_USERS_JSON").contains("\"userEmail\":\"driver\""));

            // An equipment-list query with no extras at all is answered for the default type, the vehicles.
            CommandAlkonStateChangeTest.deliver(app, new Intent("com.solnonia.intent.action.HOS_GET_EQUIPMENT_LIST"));
            // This account has no equipment of the default type, so the equipment list comes back
            // as an empty JSON array.
            reply = last(app, "com.solnonia.intent.action.HOS_GET_EQUIPMENT_LIST_RESULT");
            assertEquals(-1, reply.getIntExtra("RESULT_CODE", 0));
            assertEquals("[]", reply.getStringExtra("HOS_EXTRA_EQUIPMENTS_JSON"));
        }
    }

    /** A partner's HOS_VEHICLE_UPDATE sets the truck's plate: the truck keeps its place and reaches the server with it. */
    @Test
    public void vehicleUpdateChangesTheTruckAndKeepsIt() throws Exception {
        try (AppRun app = EquipmentJobTest.signIn()) {
            EquipmentJobTest.addEquipment(app, "T7", "1FTEW1EP0KFA00001");
            // Syncing first puts the truck on the server before its plate changes, so the later
            // sync sends an update of an existing asset.
            app.awaitSync();
            Intent update = new Intent("com.solnonia.intent.action.HOS_VEHICLE_UPDATE").putExtra("REQUEST_CODE", 8)
                    .putExtra("HOS_VU_VEHICLE_NAME", "T7").putExtra("HOS_VU_LICENSE_PLATE", "CO-4821");
            CommandAlkonStateChangeTest.deliver(app, update);
            assertEquals(-1, last(app, "com.solnonia.intent.action.HOS_VEHICLE_UPDATE_RESULT").getIntExtra("RESULT_CODE", 0));
            app.awaitSync();
            // stored() returns what the server holds at the assets path. It must contain the new
            // plate and no deletedAt, which shows the truck was updated and not removed.
            String assets = EquipmentJobTest.stored(app, "api/v2/assets");
            assertTrue(assets, assets.contains("CO-4821") && !assets.contains("deletedAt"));
        }
    }

    /**
     * Scans the broadcasts from newest to oldest and returns the most recent one with this action,
     * or null when none was sent. Callers that assert on extras depend on a match being present.
     */
    static Intent last(AppRun app, String action) {
        List<Intent> sent = shadowOf(app.app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }
}
