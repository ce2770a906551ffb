/*
 * Signs in, adds and selects truck T7 with a sticky CONNECTED event, then simulates a GPS fix
 * whose time is twenty minutes behind the phone's clock. The test polls the malfunction DAO until
 * an open MalTime record exists for the truck. It then opens the malfunction list from the action
 * bar, polls the fake server until the upload arrives, and clears the malfunction from its row.
 * Last, it polls until an upload that carries an end timestamp follows. Each poll settles the app
 * for 300 ms and gives up after 20 real seconds.
 */
package com.solnonia.vtlib.services.service_malfunction;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.services.VtService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Job 28: the timing compliance test finds the phone's clock 20 minutes off the GPS time; the malfunction is
 * stored, listed from the action bar's malfunction indicator and uploaded to the server; the driver clears it from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class MalfunctionJobTest {

    @Test
    public void clockDriftIsStoredListedAndUploaded() throws Exception {
        try (AppRun app = EquipmentJobTest.signIn()) {
            AppComponent c = VtApplication.Companion.getInstance().getAppComponent();
            // The driver's ELD truck, selected, with its ELD connected (job 25 makes that connection).
            EquipmentJobTest.addEquipment(app, "T7", "1FTEW1EP0KFA00001");
            EquipmentJobTest.switchTo(app, "T7", null);
            app.clickText("No"); // no DVIR now
            IAsset truck = c.getAssetManager().findAssetByName("T7");
            // A sticky post reaches the service even if it subscribes after this line.
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTED));
            // The phone plays the alert sound; Android runs the service the app started at sign-in.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
            // The media info provider set just above returns a default MediaInfo for every data
            // source, so the shadow MediaPlayer can accept the alert sound.
            assertNotNull(app.services.get(VtService.class.getName()));
            // A GPS fix whose time is 20 minutes behind the phone's clock.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.86);
            fix.setLongitude(-104.99);
            fix.setAccuracy(10);
            // Subtracting 20 times 60,000, which is 1,200,000 ms, puts the fix time twenty minutes
            // behind the phone's clock.
            fix.setTime(System.currentTimeMillis() - 20 * 60_000);
            shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            EldMalfunction stored = null;
            for (long end = System.currentTimeMillis() + 20_000; stored == null && System.currentTimeMillis() < end; app.settle(300)) {
                // The lookup uses the truck's local id, and a null end timestamp below means the
                // malfunction is still open.
                stored = c.getEldMalfunctionDao().findLatestByType(truck.getId(), EventType.MalTime);
            }
            assertNotNull(stored);
            assertNull(stored.getEndTimestamp());

            // The driver opens the list from the action bar's malfunction indicator.
            shadowOf(app.drawer).clickMenuItem(R.id.menu_malfunction_indicator);
            // The indicator was clicked through the drawer activity's shadow menu, and the pause
            // lets the list screen appear.
            app.settle(500);
            assertTrue(app.texts(), app.texts().contains("Timing Malfunction"));

            String uploaded = "";
            for (long end = System.currentTimeMillis() + 20_000; !uploaded.contains("MalTime") && System.currentTimeMillis() < end; app.settle(300)) {
                uploaded = app.server.records("api/v2/eld-malfunctions");
            }
            assertTrue(uploaded, uploaded.contains("\"eventType\":\"MalTime\""));

            // The driver clears it from its row; the cleared malfunction, with its end, reaches the server.
            assertTrue(app.texts(), app.clickText(app.app.getString(R.string.clear)));
            // clickText returns whether a matching view was clicked, so a missing Clear or Yes
            // button fails here instead of timing out later.
            assertTrue(app.texts(), app.clickText(app.app.getString(R.string.yes)));
            // Polling starts from the text already read. Any upload containing an endTimestamp
            // string field ends the loop.
            for (long end = System.currentTimeMillis() + 20_000; !uploaded.contains("\"endTimestamp\":\"") && System.currentTimeMillis() < end; app.settle(300)) {
                uploaded = app.server.records("api/v2/eld-malfunctions");
            }
            // This check is stricter than the loop's condition: the end timestamp must directly
            // follow the MalTime event type, which ties it to this malfunction.
            assertTrue(uploaded, uploaded.contains("\"eventType\":\"MalTime\",\"endTimestamp\":\""));
        }
    }
}
