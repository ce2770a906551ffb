/*
 * Runs one end-to-end scenario against the SDK's singleton TrackerService. The test signs in, adds
 * a truck with the tracker, seeds the service's device info, connects from the action bar and
 * waits for the SDK connection. It then feeds timed periodic events and reads back the automatic
 * duty events from the driver history, the stored and synced samples, and the VbusConnected record
 * across a disconnect and reconnect. Because the service is a singleton, tearDown closes and
 * destroys it so its state does not carry into another test.
 */
package com.solnonia.vtlib.services.service_vbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.pt.sdk.EventParam;
import com.pt.sdk.TrackerService;
import com.pt.ws.DeviceInfo;
import com.pt.ws.VersionInfo;
import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.impl.EldConfigParam;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 25 (and 23/24 on its way): the driver connects the truck's Pacific Track tracker from the action bar; what
 * the tracker reports becomes the automatic engine, driving, intermediate and on-duty events, the samples are
 * stored, and losing the tracker ends the recorded connection.
 */
@RunWith(RobolectricTestRunner.class)
public class VbusEventsJobTest {
    private static final String VIN = "1FTEW1EP0KFA00001";

    @After
    public void tearDown() {
        TrackerService tracker = TrackerService.getInstance();
        if (tracker.isConnected()) tracker.close();
        // destroy runs whether or not the tracker was still connected.
        tracker.destroy(null);
    }

    @Test
    public void trackerDataBecomesAutomaticEventsAndIsStored() throws Exception {
        try (AppRun app = EquipmentJobTest.signIn()) {
            AppComponent c = VtApplication.Companion.getInstance().getAppComponent();
            // The driver's truck, with its tracker, added and switched to through the screens.
            EquipmentJobTest.addTruck(app, "T8", VIN, VbusDeviceType.PacificTrack, Map.of(EldConfigParam.Companion.getEldMacAddress(), "00:11:22:33:44:55"));
            IAsset truck = c.getAssetManager().findAssetByName("T8");
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            DeviceInfo info = new DeviceInfo();
            info.VIN = VIN;
            info.mvi = new VersionInfo(565, "5.6.5");
            info.bvi = new VersionInfo(120, "1.2.0");
            // The device info is in the model before connecting, so the app reads the VIN and
            // firmware versions from it; "5.6.5" is checked at the end.
            TrackerService.getInstance().mModel.mDevInfo = info;

            // Action bar: connect to the vehicle, then Connect in the dialog; Android runs the service the app starts.
            shadowOf(app.drawer).clickMenuItem(R.id.vbus_connection_indicator);
            app.settle(300);
            app.clickText(app.app.getString(R.string.connect));
            assertNotNull(app.texts(), app.services.get(VbusService.class.getName()));
            // Waits up to 30 seconds for the SDK connection, then settles another second before
            // feeding events.
            for (long end = System.currentTimeMillis() + 30_000; !TrackerService.getInstance().isConnected() && System.currentTimeMillis() < end; ) app.settle(200);
            app.settle(1000);

            // The tracker reports: engine running, the truck moves off, drives for over an hour, stops, engine off.
            TrackerService tracker = TrackerService.getInstance();
            // Starting two hours back keeps every sample in the past; the last is at 4220 s, about
            // 70 minutes later.
            DateTime t = DateTime.now().minusHours(2);
            int[][] samples = {{0, 0, 800}, {10, 0, 800}, {20, 40, 1400}, {30, 88, 1400}, {3700, 88, 1400},
                    {3800, 0, 700}, {4200, 0, 700}, {4210, 0, 0}, {4220, 0, 0}};
            // Each row is seconds offset, speed and rpm; odometer is 1000 + offset / 100, so the
            // last row gives 1042.2.
            for (int[] s : samples) tracker.feedEvent(t.plusSeconds(s[0]), EventParam.EV_PERIODIC, s[1], 1000 + s[0] / 100.0, 12.5, s[2], 42.5, -83.25);
            app.settle(1500);

            long userId = c.getUserSessionManager().getForegroundSession().getUserPreferences().getUserServerId();
            List<EventType> automatic = new ArrayList<>();
            for (IDriverHistory h : c.getDriverHistoryProvider().queryByUserId(userId)) {
                if ("Automatic Transition".equals(h.getNote())) automatic.add(h.getEventType());
            }
            // The expected order follows the samples: engine running, moving off, the hour-long
            // drive, stopping, engine off.
            assertEquals(Arrays.asList(EventType.PowerOn, EventType.Driving, EventType.Inter, EventType.OnDuty, EventType.PowerOff), automatic);
            List<VbusData> stored = new VbusDataProvider(app.app).queryAll();
            // One stored row per fed sample.
            assertEquals(samples.length, stored.size());
            assertEquals(VIN, stored.get(0).getVin());
            // The samples reach the server, once, as the driver's, with the truck's VIN.
            JSONArray sent = new JSONArray();
            // Polls up to 60 seconds, awaiting a sync each pass.
            for (long end = System.currentTimeMillis() + 60_000; sent.length() < samples.length && System.currentTimeMillis() < end; app.awaitSync()) {
                sent = new JSONArray(app.server.records("api/v2/vbus-data"));
            }
            assertEquals(sent.toString(), samples.length, sent.length());
            for (int i = 0; i < sent.length(); i++) {
                assertEquals(userId, sent.getJSONObject(i).getLong("userId"));
                assertEquals(VIN, sent.getJSONObject(i).getString("vin"));
            }

            // Connection loss: the open connection record is ended.
            assertNull(c.getEldMalfunctionDao().findLatestByType(truck.getId(), EventType.VbusConnected).getEndTimestamp());
            tracker.disconnect();
            app.settle(500);
            assertNotNull(c.getEldMalfunctionDao().findLatestByType(truck.getId(), EventType.VbusConnected).getEndTimestamp());

            // The tracker is found again: its next report reconnects, and the action bar item shows the device.
            app.settle(3000);
            // 1042.2 is the last sample's odometer, so the truck has not moved while disconnected.
            tracker.feedEvent(EventParam.EV_PERIODIC, 0, 1042.2, 12.6, 0, 42.5, -83.25);
            app.settle(500);
            // The reconnect opens a new record, which again has no end timestamp.
            assertNull(c.getEldMalfunctionDao().findLatestByType(truck.getId(), EventType.VbusConnected).getEndTimestamp());
            shadowOf(app.drawer).clickMenuItem(R.id.vbus_connection_indicator);
            app.settle(300);
            assertTrue(app.texts(), app.texts().contains(VbusDeviceType.PacificTrack.getLabel()));
            // The device info shows the tracker's firmware version.
            assertTrue(app.texts(), app.texts().contains("5.6.5"));
        }
    }
}
