package com.solnonia.vtlib.services.driverstatus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.location.Location;
import android.location.LocationManager;

import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.model.impl.Asset;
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
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(41.88);
            fix.setLongitude(-87.63);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf(app.app.getSystemService(LocationManager.class)).simulateLocation(fix);
            AppComponent graph = VtApplication.Companion.getInstance().getAppComponent();
            Asset truck = new Asset();
            truck.setDescription("Truck 7");
            truck.setVin("1FTEST00000000007");
            truck.setVisibilitySetIds(new long[0]);
            truck.setAssetType(AssetType.Vehicle);
            truck.setServerId(4207L);
            graph.getUserSessionManager().applySelectedVehicle(ContentUris.parseId(graph.getAssetDbHelper().insert2(truck)));
            assertNotNull("the app did not start VtService", app.services.get(VtService.class.getName()));
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTED)); // the truck's device connects

            String statuses = "[]";
            for (long end = System.currentTimeMillis() + 30_000; statuses.equals("[]") && System.currentTimeMillis() < end; ) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
                app.settle(300);
                statuses = app.server.records("api/v2/driver-status");
            }
            assertTrue(statuses, statuses.contains("\"userId\":1") && statuses.contains("\"assetId\":4207") && statuses.contains("\"eventType\":\"OffDuty\"")
                    && statuses.contains("\"latitude\":41.88") && statuses.matches(".*\"location\":\"\\d+mi [NESW]+ [A-Z][a-z]+.*"));
        }
    }
}
