/*
 * Drives the firmware-update flow end to end. A local HTTPS server with a keytool-generated
 * certificate serves the file, the static PtClient.response sets the firmware list the app
 * fetches, and the TrackerService singleton holds the tracker's reported versions. The test cycles
 * through an offered update, a reconnect with nothing newer, and a dropped link with a second
 * offer. It waits in wall-clock-bounded loops that pump the app with settle. The static response
 * and the singleton outlive a test, so tearDown resets them, and the default SSL factory is
 * restored in finally.
 */
package com.solnonia.vtlib.vbus.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pt.sdk.TrackerService;
import com.pt.ws.DeviceInfo;
import com.pt.ws.PtClient;
import com.pt.ws.PtResponse;
import com.pt.ws.VersionInfo;
import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.activities.VbusConnectionFailedActivityDialog;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.model.impl.EldConfigParam;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.VbusFirmwareProgressDialogActivity;
import com.solnonia.vtlib.util.VbusFirmwareUpdateCompleteDialogActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Job 26: the connected tracker's firmware screen finds an update, the driver accepts, the tracker is updated. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirmwareUpdateJobTest {
    /**
     * Closes and destroys the singleton tracker and sets the list back to an empty array, so the
     * next test starts unconnected and with no firmware listed.
     */
    @After
    public void tearDown() {
        TrackerService.getInstance().close();
        TrackerService.getInstance().destroy(null);
        PtClient.response = new PtResponse(200, "[]");
    }

    @Test
    public void driverUpdatesTheTrackerFirmware() throws Exception {
        // The vendor's file host (HTTPS, own certificate) and its web service listing one firmware file.
        File ks = new File(System.getProperty("java.io.tmpdir"), "fw" + System.nanoTime() + ".p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(), "-storepass", "secret1", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance(ks, "secret1".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "secret1".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        // The same keystore serves as the trust store, so anything using this context trusts the
        // self-signed certificate.
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 lets the system pick a free port, which is read back when the listing URL is
        // built.
        HttpsServer host = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.setHttpsConfigurator(new HttpsConfigurator(ssl));
        java.util.concurrent.atomic.AtomicInteger fetched = new java.util.concurrent.atomic.AtomicInteger();
        // Every path gets the same 400 zero bytes and bumps the counter, so fetched counts
        // downloads of any file.
        host.createContext("/", x -> {
            fetched.incrementAndGet();
            x.sendResponseHeaders(200, 400);
            x.getResponseBody().write(new byte[400]);
            x.close();
        });
        host.start();
        // The default factory is static and process-wide; it is saved here and restored in finally
        // so later tests do not keep trusting this certificate.
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // The listing is left open after versionLevel so each phase appends its own level: 720
        // against the tracker's 713 is offered, 720 against 720 is not, and 731 against 720 is.
        String listed = "[{\"model\":\"PT30\",\"type\":1,\"url\":\"127.0.0.1:" + host.getAddress().getPort() + "/fw/pt30.bin\",\"versionLevel\":";
        PtClient.response = new PtResponse(200, listed + "720}]");
        try (AppRun app = EquipmentJobTest.signIn()) {
            // The truck's Pacific Track tracker, added through the screens and connected from the action bar as in VbusEventsJobTest.
            EquipmentJobTest.addTruck(app, "T9", "1FTEW1EP5KFA00009", VbusDeviceType.PacificTrack, Map.of(EldConfigParam.Companion.getEldMacAddress(), "00:11:22:33:44:56"));
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            DeviceInfo info = new DeviceInfo();
            info.product = "PT30";
            info.SN = "PT30-0009";
            info.VIN = "1FTEW1EP5KFA00009";
            info.mvi = new VersionInfo(713, "7.1.3");
            info.bvi = new VersionInfo(120, "1.2.0");
            // The tracker info is planted in the SDK model before connecting, so the app sees mvi
            // level 713 when it compares against the list.
            TrackerService.getInstance().mModel.mDevInfo = info;
            connect(app);
            // Collects each PERCENTAGE extra the updater broadcasts locally; it is registered
            // before acceptUpdate so that no early progress is missed.
            List<Object> progress = new ArrayList<>();
            LocalBroadcastManager.getInstance(app.app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    progress.add(intent.getSerializableExtra("PERCENTAGE"));
                }
            }, new IntentFilter("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater"));

            // Once the tracker has synced, the connection opens the firmware screen, which finds the update; the driver accepts.
            acceptUpdate(app, 1);
            // After a completed update, progress must have reached 100 and the tracker must be
            // disconnected while it restarts.
            assertTrue(progress.toString(), progress.contains(100) && !TrackerService.getInstance().isConnected());

            // The tracker restarts on 7.2.0 and the app reconnects by itself; nothing newer is listed: the screen opens and closes itself.
            info.mvi = new VersionInfo(720, "7.2.0");
            PtClient.response = new PtResponse(200, "[]");
            // Counts the firmware screens already opened, so the loop below can tell a new one
            // from the old ones.
            int screens = count(app, VbusFirmwareProgressDialogActivity.class);
            // Advances the main looper's clock by three seconds, past the two-second wait, without
            // waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the app's two seconds before it reconnects
            // Keeps pumping while no new screen has opened or the newest one is not yet finishing,
            // for at most 30 s.
            for (long end = System.currentTimeMillis() + 30_000; (count(app, VbusFirmwareProgressDialogActivity.class) == screens
                    || !latest(app, VbusFirmwareProgressDialogActivity.class).isFinishing()) && System.currentTimeMillis() < end; ) app.settle(200);
            assertTrue(app.texts(), count(app, VbusFirmwareProgressDialogActivity.class) > screens && latest(app, VbusFirmwareProgressDialogActivity.class).isFinishing());
            // The reconnection was the app's own and it holds: no "could not connect" dialog, the tracker is connected.
            assertTrue(app.texts(), count(app, VbusConnectionFailedActivityDialog.class) == 0 && TrackerService.getInstance().isConnected());

            // 7.3.1 is listed; the tracker's link drops out (the SDK reports it lost) and the app reconnects: the screen offers the
            // update, the driver accepts; the update completes, once.
            PtClient.response = new PtResponse(200, listed + "731}]");
            // Drops the link through the SDK, which the app sees as a lost connection; this
            // drop-out accounts for the single failure dialog counted at the end.
            TrackerService.getInstance().disconnect();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            acceptUpdate(app, 2);
            app.awaitSync();
            // count includes every screen started in the run, so two completion screens mean one
            // for each update.
            assertEquals(2, count(app, VbusFirmwareUpdateCompleteDialogActivity.class));
            assertEquals(2, fetched.get());   // one file fetched for each update
            assertEquals(1, count(app, VbusConnectionFailedActivityDialog.class));   // the drop-out's own, shown once
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            host.stop(0);
            ks.delete();
        }
    }

    /** Connects the truck's tracker from the action bar, as the driver does. */
    private static void connect(AppRun app) throws Exception {
        // Opens the connection indicator's menu item and taps the connect text, then polls for up
        // to 30 s until the singleton reports connected.
        shadowOf(app.drawer).clickMenuItem(R.id.vbus_connection_indicator);
        app.settle(300);
        app.clickText(app.app.getString(R.string.connect));
        for (long end = System.currentTimeMillis() + 30_000; !TrackerService.getInstance().isConnected() && System.currentTimeMillis() < end; ) app.settle(200);
        shadowOf(TrackerService.getInstance().getDevice()).setName("PT30-0009");
    }

    /** The firmware screen offers the update, the driver accepts, and the update's completion shows (the nth time). */
    private static void acceptUpdate(AppRun app, int nth) throws Exception {
        // The prompt is built from the resource with the device type's label, so the check follows
        // the resource wording.
        String prompt = app.app.getString(R.string.vbus_firmware_prompt, VbusDeviceType.PacificTrack.getLabel());
        // latest is null until the screen opens; textsOf turns that into empty text, so the loop
        // keeps waiting instead of failing.
        for (long end = System.currentTimeMillis() + 30_000; !textsOf(latest(app, VbusFirmwareProgressDialogActivity.class)).contains(prompt) && System.currentTimeMillis() < end; ) app.settle(200);
        Activity screen = latest(app, VbusFirmwareProgressDialogActivity.class);
        assertTrue(app.texts(), textsOf(screen).contains(prompt));
        EquipmentJobTest.tap(app, screen.findViewById(R.id.standardPositiveBtn));
        // nth is cumulative because count includes screens from earlier updates: 1 for the first
        // update, 2 for the second. The wait is 60 s because the download and the update both run
        // inside it.
        for (long end = System.currentTimeMillis() + 60_000; count(app, VbusFirmwareUpdateCompleteDialogActivity.class) < nth && System.currentTimeMillis() < end; ) app.settle(200);
        String complete = app.app.getString(R.string.vbus_firmware_update_complete, VbusDeviceType.PacificTrack.getLabel());
        assertTrue(app.texts(), count(app, VbusFirmwareUpdateCompleteDialogActivity.class) >= nth
                && textsOf(latest(app, VbusFirmwareUpdateCompleteDialogActivity.class)).contains(complete));
    }

    /**
     * Returns the last matching activity in app.activities, or null if there is none.
     */
    private static Activity latest(AppRun app, Class<?> screen) {
        Activity found = null;
        for (Activity a : app.activities) if (screen.isInstance(a)) found = a;
        return found;
    }

    private static String textsOf(Activity screen) {
        return screen == null ? "" : AppRun.textsOf(screen.getWindow().getDecorView());
    }

    /**
     * Counts every matching entry in app.activities, whether or not it is finishing.
     */
    private static int count(AppRun app, Class<?> screen) {
        int n = 0;
        for (Activity a : app.activities) if (screen.isInstance(a)) n++;
        return n;
    }
}
