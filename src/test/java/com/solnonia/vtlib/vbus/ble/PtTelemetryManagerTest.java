package com.solnonia.vtlib.vbus.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.pt.sdk.EventParam;
import com.pt.sdk.TrackerService;
import com.pt.ws.DeviceInfo;
import com.pt.ws.VersionInfo;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.subjects.PublishSubject;

/** Vehicle data the Pacific Track stand-in reports reaches the app's reader and leaves it as vehicle data. */
@RunWith(RobolectricTestRunner.class)
public class PtTelemetryManagerTest {
    private static final String VIN = "1FTEW1EP0KFA00001";

    /** TrackerService is a process-wide singleton: leave it disconnected for the next test. */
    @After
    public void tearDown() {
        TrackerService tracker = TrackerService.getInstance();
        if (tracker.isConnected()) tracker.close();
        tracker.destroy(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void trackerTelemetryReachesTheDataStream() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        VtDevicePreferences prefs = new VtDevicePreferences(context.getResources(), context.getPackageName(),
                PreferenceManager.getDefaultSharedPreferences(context));
        IUserSession session = (IUserSession) Proxy.newProxyInstance(IUserSession.class.getClassLoader(),
                new Class<?>[]{IUserSession.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == long.class) return 0L;
                    if (type == int.class) return 0;
                    if (type == double.class) return 0.0;
                    return null;
                });
        VbusVehicle vehicle = new VbusVehicle(1L, VbusDeviceType.PacificTrack, false, false, RegulationMode.ELD,
                GpsSource.VBUS_DEVICE, null, "00:11:22:33:44:55", "", "", "", VIN);

        TrackerService tracker = TrackerService.getInstance();
        tracker.initialize(context);
        DeviceInfo info = new DeviceInfo();
        info.VIN = VIN;
        info.mvi = new VersionInfo(565, "5.6.5");
        tracker.mModel.mDevInfo = info;
        tracker.connect("00:11:22:33:44:55");

        List<VbusData> received = new CopyOnWriteArrayList<>();
        PublishSubject<VbusData> dataStream = PublishSubject.create();
        dataStream.subscribe(received::add);
        PtTelemetryManager reader = new PtTelemetryManager(context, prefs, session, new Handler(Looper.getMainLooper()),
                vehicle, "Pacific Track", PublishSubject.<VbusData>create(), dataStream, (message, lost) -> { });
        reader.start();

        tracker.feedEvent(EventParam.EV_ENGINE_ON, 88.0, 1000.5, 12.5, 1400, 42.5, -83.25);
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertFalse(received.isEmpty());
        VbusData data = received.get(0);
        assertEquals(VIN, data.getVin());
        assertEquals(88.0, data.getSpeed(), 0.001);
        assertEquals(1000.5, data.getOdometer(), 0.001);
        assertEquals(12.5, data.getEngineHours(), 0.001);
        reader.stop();
    }
}
