/*
 * Signs in with the EquipmentJobTest helpers, gives the phone a GPS fix, adds and selects truck
 * T7, and posts a sticky CONNECTED event so VtService's watcher sees a connected device. The test
 * then moves the shadow clock forward 30 seconds at a time and polls the fake server's
 * driver-status records until one appears. Finally it checks that record's user, asset server id,
 * event type, latitude and location text. @Config installs the HostAccountManager shadow for the
 * whole test.
 */
package com.solnonia.vtlib.services.driverstatus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.services.VtService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Job 33: with a vehicle selected and its device connected, VtService's watcher sends the driver's status to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAccountManager.class})
public class DriverStatusJobTest {

    @Test
    public void theDriversStatusReachesTheServerAtTheUpdateInterval() throws Exception {
        try (AppRun app = EquipmentJobTest.signIn()) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(41.88);
            fix.setLongitude(-87.63);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            // This fix is the one whose latitude and derived location text the uploaded status
            // must carry.
            shadowOf(app.app.getSystemService(LocationManager.class)).simulateLocation(fix);
            EquipmentJobTest.addEquipment(app, "T7", "1FTEW1EP0KFA00001");
            EquipmentJobTest.switchTo(app, "T7", null);
            app.clickText("No"); // no DVIR now
            app.awaitSync();
            assertNotNull("the app did not start VtService", app.services.get(VtService.class.getName()));
            // postSticky keeps the event, so subscribers that register after this line still
            // receive it.
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTED)); // the truck's device connects

            String statuses = "[]";
            // "[]" is the server's empty record list. The loop stops at the first non-empty reply
            // or after 30 real seconds, and each pass moves the simulated clock 30 seconds and
            // lets the main thread run.
            for (long end = System.currentTimeMillis() + 30_000; statuses.equals("[]") && System.currentTimeMillis() < end; ) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
                app.settle(300);
                statuses = app.server.records("api/v2/driver-status");
            }
            // Checking that truck is not 0 keeps a zero server id from matching. The comma after
            // the id stops an id such as 12 from matching 123. The pattern requires the location
            // text to be miles, compass letters and then a capitalised place name.
            long truck = VtApplication.Companion.getInstance().getAppComponent().getAssetManager().findAssetByName("T7").getServerId();
            assertTrue(statuses, truck != 0 && statuses.contains("\"userId\":1") && statuses.contains("\"assetId\":" + truck + ",") && statuses.contains("\"eventType\":\"OffDuty\"")
                    && statuses.contains("\"latitude\":41.88") && statuses.matches(".*\"location\":\"\\d+mi [NESW]+ [A-Z][a-z]+.*"));
        }
    }
}
