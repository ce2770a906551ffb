package com.solnonia.vtlib.services.service_vbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.caltafen.ble.EldSession;
import com.digi.wva.WVA;
import com.garmelix.terminalio.ConnectionManager;
import com.garmelix.terminalio.TIOManager;
import com.calamp.mdt.cmfapi.CmfAppMsg;
import com.calamp.mdt.cmfapi.CmfConnectionStatus;
import com.calamp.mdt.cmfapi.CmfLmuEvent;
import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.model.impl.EldConfigParam;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.vbus.utils.XirgoParam;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job 24: for each brand, the driver connects the truck's device from the action bar, and what the
 * device reports through its transport (broadcasts of the vendor app, an RFCOMM socket, BLE, a USB accessory) reaches the
 * brand's reader and is stored as the truck's vehicle data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAccountManager.class})
public class VbusBrandsJobTest {
    private static final String VIN = "1FTEW1EP0KFA00001";
    private static final String MAC = "00:11:22:33:44:55";
    private static final String SSID = "LytxSV2-12345678";
    private AppRun app;

    @After
    public void tearDown() {
        if (app != null) app.close();
    }

    @Test
    public void trackitBroadcastIsStored() throws Exception {
        connect(VbusDeviceType.TrackIt);
        app.app.sendBroadcast(new Intent("com.solnonia.eld.action.VEHICLE_DATA_UPDATED").putExtra("vin", VIN)
                .putExtra("vehicleSpeed", 52.0).putExtra("odometer", 1234.5).putExtra("engineHours", 321.5));
        assertStored(52.0, 1234.5, 321.5, VIN);
    }

    @Test
    public void azugaBroadcastsAreStored() throws Exception {
        connect(VbusDeviceType.AZUGA);
        app.app.sendBroadcast(new Intent("com.azuga.eld.action.CONNECTION_UPDATED").putExtra("isBlackBoxConnected", true));
        app.settle(300);
        app.app.sendBroadcast(new Intent("com.azuga.eld.action.IGNITION_UPDATED").putExtra("isIgnitionOn", true).putExtra("vin", VIN));
        app.app.sendBroadcast(new Intent("com.azuga.eld.action.VEHICLE_DATA_UPDATED")
                .putExtra("vehicleSpeed", 52.0).putExtra("odometer", 1234.5).putExtra("engineHours", 321.5));
        assertStored(52.0, 1234.5, 321.5, VIN);
    }

    @Test
    public void calAmpTabletEventsAreStored() throws Exception {
        connect(VbusDeviceType.CalAmpCmfMDT);
        String data = "com.calamp.mdt.cmf.extra.DATA_NAME";
        app.app.sendBroadcast(new Intent("com.calamp.mdt.cmf.action.RECEIVED_LMU_CONNECT_STATUS").putExtra(data, new CmfConnectionStatus(true)));
        app.settle(300);
        app.app.sendBroadcast(new Intent("com.calamp.mdt.cmf.action.ACTION_RECEIVED_APP_MSG").putExtra(data, new CmfAppMsg(("VIN:" + VIN).getBytes())));
        // After two leading accumulators: speed (cm/s), engine hours (0.1 h), ..., ignition (126 = on), ..., odometer (m).
        int[] accums = {0, 0, 1444, 3215, 12500, 1000, 80000, 0, 126, 0, 0, 1234500, 0};
        app.app.sendBroadcast(new Intent("com.calamp.mdt.cmf.action.RECEIVED_LMU_EVENT")
                .putExtra(data, new CmfLmuEvent(System.currentTimeMillis() / 1000, 42.5, -83.25, accums)));
        assertStored(1444 * 3600 / 100000.0, 1234.5, 321.5, VIN);
    }

    /** An ELM327 on the J1939 port answers the app's commands over the RFCOMM socket, one round of data. */
    @Test
    public void elm327J1939ResponsesAreStored() throws Exception {
        StringBuilder vinHex = new StringBuilder();
        for (char ch : (VIN + "*").toCharArray()) vinHex.append(String.format("%02X", (int) ch));
        Map<String, String> elm = new HashMap<>();
        elm.put("00FEEC 3", "011 01:" + vinHex.substring(0, 14) + " 02:" + vinHex.substring(14, 28) + " 03:" + vinHex.substring(28));
        elm.put("00FEF1 1", "FF0034FFFFFFFFFF");        // wheel speed 0x3400 / 256 = 52 km/h
        elm.put("00F004 1", "FFFFFF803EFFFFFF");        // engine speed 0x3E80 / 8 = 2000 rpm
        elm.put("00FEE0 1", "FFFFFFFF8C6D0000");        // total distance 0x6D8C * 0.125 = 3505.5 km
        elm.put("00FEE5 1", "24190000FFFFFFFF");        // engine hours 0x1924 * 0.05 = 321.8 h
        elm327(command -> command.startsWith("ATI") || command.startsWith("AT PP") ? "" // this clone stays silent
                : elm.containsKey(command) ? elm.remove(command) : command.startsWith("AT") ? "OK" : null); // one round of data, then the device goes away
        connect(VbusDeviceType.ELM327_J1939);
        assertStored(52.0, 3505.5, 321.8, VIN);
    }

    /** An ELM327 clone without J1939 answers the app's protocol select with "?" every time: the connection times out and the driver is told. */
    @Test
    public void elm327RefusingInitTimesOut() throws Exception {
        elm327(command -> command.startsWith("ATI") ? "" : command.startsWith("AT SP") ? "?" : "OK");   // this clone stays silent on ATI
        connect(VbusDeviceType.ELM327_J1939);
        NotificationManager notifications = app.app.getSystemService(NotificationManager.class);
        List<String> shown = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30_000; !shown.contains("ELM connection timed out") && System.currentTimeMillis() < end; app.settle(100)) {
            shown.clear();
            for (Notification n : shadowOf(notifications).getAllNotifications()) shown.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(shown + "\n" + app.texts(), shown.contains("ELM connection timed out"));   // the vehicle bus's notification says so
        String failed = app.app.getString(R.string.vbus_connection_failed_message, VbusDeviceType.ELM327_J1939.getLabel());
        assertTrue(app.texts(), app.texts().contains(failed));   // and the "could not connect" dialog, before the app reconnects
    }

    /** An ELM327 on the RFCOMM socket: each command gets the answer that the function gives, none when it is empty; null ends the device. */
    private static void elm327(Function<String, String> answerTo) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
        InputStream commands = shadowOf(socket).getOutputStreamSink();
        OutputStream answers = shadowOf(socket).getInputStreamFeeder();
        Thread device = new Thread(() -> {
            try {
                StringBuilder line = new StringBuilder();
                for (int b; (b = commands.read()) != -1; ) {
                    if (b != '\r') { line.append((char) b); continue; }
                    String answer = answerTo.apply(line.toString());
                    line.setLength(0);
                    if (answer == null) break;
                    if (answer.isEmpty()) continue;
                    answers.write((answer + "\r\r>").getBytes());
                    answers.flush();
                }
                answers.close();
            } catch (Exception ignored) {
            }
        });
        device.setDaemon(true);
        device.start();
    }

    /** The driver picks the truck's ELM327 by hand; a device bonded while the list is open sorts before it, and the refreshed list still checks the truck's. */
    @Test
    public void bluetoothListKeepsTheTrucksDeviceCheckedWhenADeviceIsBonded() throws Exception {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth.getRemoteDevice(MAC)).setName("OBDII");
        shadowOf(bluetooth.getRemoteDevice("00:11:22:33:44:00")).setName("Headset");
        shadowOf(bluetooth).setBondedDevices(new HashSet<>(List.of(bluetooth.getRemoteDevice(MAC))));
        app = EquipmentJobTest.signIn();
        shadowOf(app.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        EquipmentJobTest.addTruck(app, "T1", VIN, VbusDeviceType.ELM327_J1939, Map.of(EldConfigParam.Companion.getEldMacAddress(), MAC));
        shadowOf(app.drawer).clickMenuItem(R.id.vbus_connection_indicator);
        app.settle(300);
        app.clickText(app.app.getString(R.string.manual_connection));
        app.clickText(app.app.getString(R.string.next));   // the truck's device type is picked
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(app.texts(), 0, rows.getCheckedItemPosition());
        shadowOf(bluetooth).setBondedDevices(new HashSet<>(List.of(bluetooth.getRemoteDevice(MAC), bluetooth.getRemoteDevice("00:11:22:33:44:00"))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));   // the list's refresh
        assertEquals(app.texts(), 1, rows.getCheckedItemPosition());
    }

    /** An IOSiX box over BLE: it connects, offers its notifying characteristic and sends one data line. */
    @Test
    public void iosixDataLineIsStored() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EldSession.getInstance().setVehicle(VIN, 800, "1.0.15");
        connect(VbusDeviceType.IOSiX);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        BluetoothGatt gatt = gatt(device);
        BluetoothGattService uart = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic records = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        uart.addCharacteristic(records);
        shadowOf(gatt).addDiscoverableService(uart);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // engine on, driver, odometer, lat, lon, speed, altitude, heading, temperature, date, time, fuel, rate, h, min, s, ...
        // A notification holds a part of a line: here the end of the box's line before, then the start of the data line.
        for (String part : new String[] {"\0ok\r\nData: 1,driver,1234.5,42.5,-83.25,52,", "\0200,90,20,12/13/26,10:00:00,50,2,321,30,0,0,12.6,0,ok\r\n"}) {
            records.setValue(part.getBytes());
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, records);
        }
        assertStored(52.0, 1234.5, 321.5, VIN);
    }

    /** A Xirgo box over BLE: the app reads the Xirgo characteristics of the second service it discovers. */
    @Test
    public void xirgoCharacteristicsAreStored() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        connect(VbusDeviceType.Xirgo);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        BluetoothGatt gatt = gatt(device);
        BluetoothGattCallback reader = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {   // the box answers a read later, not inside it
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { reader.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { reader.onServicesDiscovered(g, status); }
            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                new Thread(() -> reader.onCharacteristicRead(g, c, status)).start();
            }
        });
        for (int i = 0; i < 2; i++) {   // the same values in both services, whichever the stand-in lists second
            BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(readable(XirgoParam.VIN, VIN.getBytes()));
            service.addCharacteristic(readable(XirgoParam.VEHICLE_SPEED, new byte[]{8, 2}));                 // 0x0208 / 10 = 52
            service.addCharacteristic(readable(XirgoParam.TRUE_ODOMETER, intLe(1234500)));                   // m / 1000
            service.addCharacteristic(readable(XirgoParam.ENGINE_HOURS_SECONDS, intLe(1157400)));           // s / 3600
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertStored(52.0, 1234.5, 321.5, VIN);
    }

    /** A GenX 6 over BLE: the app subscribes to its data characteristics; the box notifies its serial, then a sensor frame. */
    @Test
    public void genx6FramesAreStored() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        connect(VbusDeviceType.GenX6);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        BluetoothGatt gatt = gatt(device);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("569a1104-b87f-490c-92cb-11ba5ea5167c"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serial = notifying(service, "569a4003-b87f-490c-92cb-11ba5ea5167c");
        BluetoothGattCharacteristic sensor = notifying(service, "569a4001-b87f-490c-92cb-11ba5ea5167c");
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        serial.setValue(VIN.getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, serial);
        // km/h, odometer (0.01 km), ..., engine hours (h), rpm (1/60)
        sensor.setValue(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).put((byte) 52).putInt(123450).putShort(10, (short) 321).putInt(12, 90000).array());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, sensor);
        assertStored(52.0, 1234.5, 321.0, VIN);
    }

    /** An ATrack AX11 over the TerminalIO BLE link: the app sends its report format, the box sends a status line (no odometer). */
    @Test
    public void atrackBleStatusLineIsStored() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TIOManager.initialize(RuntimeEnvironment.getApplication());
        TIOManager.getInstance().addDevice(MAC);
        connect(VbusDeviceType.ATrackAX11, "ENGINE_HOURS", "VEHICLE_SPEED", "VIN");
        ConnectionManager.getInstance().getConnection(MAC).receive(ATRACK_LINE);
        assertStored(52.0, null, 321.5, VIN);
    }

    /** A CalAmp 4230 over BLE: the app takes credits and notifications; the box notifies one bracketed record. */
    @Test
    public void calAmpBleRecordIsStored() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        connect(VbusDeviceType.CalAmpLmu4230BTLE);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        BluetoothGatt gatt = gatt(device);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifying(service, "F3B3DC02-0451-1126-4029-BAB249EA4311");
        notifying(service, "F3B3DC03-0451-1126-4029-BAB249EA4311");
        BluetoothGattCharacteristic records = notifying(service, "F3B3DC01-0451-1126-4029-BAB249EA4311");
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // after a 3-byte header: speed (cm/s), odometer (m), engine hours (1/20 h), VIN
        records.setValue(("\0\0\0[VS:1444;OD:1234500;EH:6430;VIN:" + VIN + "]\r\n").getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, records);
        assertStored(1444 * 3600 / 100000.0, 1234.5, 321.5, VIN);
    }

    /** A CalAmp 4230 over Bluetooth classic sends the same bracketed record as a line on its RFCOMM socket. */
    @Test
    public void calAmpSocketRecordIsStored() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).getInputStreamFeeder().write(("[VS:1444;OD:1234500;EH:6430;VIN:" + VIN + "]\n").getBytes());
        connect(VbusDeviceType.CalAmpLmu4230BT);
        assertStored(1444 * 3600 / 100000.0, 1234.5, 321.5, VIN);
    }

    /** An ATrack AU7 sends the same status line over an RFCOMM socket. */
    @Test
    public void atrackSocketStatusLineIsStored() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).getInputStreamFeeder().write(ATRACK_LINE.getBytes());
        connect(VbusDeviceType.ATrackAU7, "ENGINE_HOURS", "VEHICLE_SPEED", "VIN");
        assertStored(52.0, null, 321.5, VIN);
    }

    /** A Lytx SV2: the phone is on the camera's Wi-Fi; the camera's port 8383 sends one HOS message as a JSON line. */
    @Test
    public void lytxHosMessageIsStored() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wifi).setExtraInfo("\"" + SSID + "\"");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        try (ServerSocket camera = new ServerSocket(8383, 1, InetAddress.getLoopbackAddress())) {
            Thread device = new Thread(() -> {
                try (Socket phone = camera.accept()) {
                    phone.getOutputStream().write(("{\"hos\":{\"ts\":\"" + DateTime.now() + "\",\"vin\":\"" + VIN
                            + "\",\"vehicleSpeedKph\":52,\"odometerKm\":1234.5,\"engineTotalHours\":321.5}}\n").getBytes());
                    phone.getInputStream().read(new byte[3]);   // the app's ack
                } catch (Exception ignored) {
                }
            });
            device.setDaemon(true);
            device.start();
            connect(VbusDeviceType.LytxSV2);
            assertStored(52.0, 1234.5, 321.5, VIN);
        }
    }

    /** A Digi WVA, which the office offers first: the Wi-Fi Direct group forms with the adapter as owner; the adapter reports its VIN and one reading per field. */
    @Test
    public void digiWvaReadingsAreStored() throws Exception {
        WVA.vin = VIN;
        connect(VbusDeviceType.DigiWVA);
        WifiP2pInfo group = new WifiP2pInfo();
        group.groupFormed = true;
        group.groupOwnerAddress = InetAddress.getByName("192.168.49.1");
        app.app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, group)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED)));
        app.settle(300);
        WVA wva = WVA.getAdapter("192.168.49.1");
        wva.sendVehicleData("TotalEngineHours", 321.5);
        wva.sendVehicleData("TotalDistance_HOS", 1234.5);
        wva.sendVehicleData("VehicleSpeed", 52);
        assertStored(52.0, 1234.5, 321.5, VIN);
    }

    /** Time, lon and lat (microdegrees), speed (km/h) at 15, fuel (0.1 %) at 26, engine hours (1/8 h) at 27, volts, VIN at 31. */
    private static final String ATRACK_LINE = "$,1,0,0,0," + System.currentTimeMillis() / 1000 + ",0,0,-83250000,42500000,0,0,0,0,0,52"
            + ",0,0,0,0,0,0,0,0,0,0,500,2572,0,12,0," + VIN + "\r\n";

    private static BluetoothGattCharacteristic notifying(BluetoothGattService service, String uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    private static BluetoothGattCharacteristic readable(XirgoParam param, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(param.getUuid(), BluetoothGattCharacteristic.PROPERTY_READ, 0);
        c.setValue(value);
        return c;
    }

    private static byte[] intLe(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /** Waits for the app's GATT client on the device. */
    private BluetoothGatt gatt(BluetoothDevice device) throws Exception {
        for (long end = System.currentTimeMillis() + 30_000; shadowOf(device).getBluetoothGatts().isEmpty() && System.currentTimeMillis() < end; ) app.settle(100);
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    /**
     * A Geotab box on the USB accessory port: its serial line is Robolectric's accessory file, which first holds a
     * handshake frame after the byte the app's sync overwrites; once the app has confirmed (and so stopped syncing),
     * the box sends a short (30-byte) data frame, then a full one. The app reads and writes the file at one shared
     * offset and takes each read as one frame. Geotab gives no VIN, so the driver leaves it out of the required values.
     */
    @Test
    public void geotabFrameIsStored() throws Exception {
        geotabFrameIsStored(52);
    }

    private void geotabFrameIsStored(int kmh) throws Exception {
        byte[] frame = geotabFrame(0x21, 28);
        ByteBuffer body = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        body.put(15, (byte) kmh).putInt(18, 12345).putFloat(27, 3215f);   // km/h, 0.1 km, 0.1 h
        geotabChecksum(frame);
        Path port = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file");
        Files.write(port, new byte[1]);
        Files.write(port, geotabChecksum(geotabFrame(0x01, 0)), StandardOpenOption.APPEND);
        UsbAccessory geotab = new UsbAccessory("Geotab", "GO9", "", "1", "", "G9");
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).setAttachedUsbAccessory(geotab);
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).grantPermission(geotab);
        connect(VbusDeviceType.Geotab, "ODOMETER", "ENGINE_HOURS", "VEHICLE_SPEED");
        for (long end = System.currentTimeMillis() + 30_000; Files.size(port) < 1 + 6 + 10 && System.currentTimeMillis() < end; ) app.settle(100);
        assertEquals(0x02, Files.readAllBytes(port)[7]);   // the app's sync, the handshake, then the app's confirmation
        Files.write(port, geotabChecksum(geotabFrame(0x21, 24)), StandardOpenOption.APPEND);
        for (long end = System.currentTimeMillis() + 5_000; Files.size(port) < 17 + 30 + 6 && System.currentTimeMillis() < end; ) app.settle(100);   // the app's request
        Files.write(port, frame, StandardOpenOption.APPEND);
        assertStored(kmh, 1234.5, 321.5, "");
    }

    /** The Geotab box is plugged in (power connected) after the driver connected: the broadcast does not hold the screen, and the app opens the box 3 s later. */
    @Test
    public void geotabPluggedInLaterIsOpenedWithoutHoldingTheScreen() throws Exception {
        Path port = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file");
        Files.write(port, new byte[0]);
        connect(VbusDeviceType.Geotab);   // no box on the port yet
        UsbAccessory geotab = new UsbAccessory("Geotab", "GO9", "", "1", "", "G9");
        shadowOf((UsbManager) app.app.getSystemService(Context.USB_SERVICE)).setAttachedUsbAccessory(geotab);
        shadowOf((UsbManager) app.app.getSystemService(Context.USB_SERVICE)).grantPermission(geotab);
        long start = System.currentTimeMillis();
        app.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - start < 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (long end = System.currentTimeMillis() + 10_000; Files.size(port) == 0 && System.currentTimeMillis() < end; ) app.settle(100);
        assertTrue(Files.size(port) > 0);   // the app's sync
    }

    /** A Geotab frame: 0x02, command, body length, a zero body, two checksum bytes, 0x03. */
    private static byte[] geotabFrame(int command, int bodyLength) {
        byte[] frame = new byte[bodyLength + 6];
        frame[0] = 0x02;
        frame[1] = (byte) command;
        frame[2] = (byte) bodyLength;
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    /** Sets the frame's checksum: two running byte sums over start byte, command, length and body. */
    private static byte[] geotabChecksum(byte[] frame) {
        for (int i = 0, sum = 0, sum2 = 0; i < frame.length - 3; i++) {
            sum += frame[i];
            sum2 += sum;
            frame[frame.length - 3] = (byte) sum;
            frame[frame.length - 2] = (byte) sum2;
        }
        return frame;
    }

    /** The simulator makes up a sample every second; it gives no vehicle speed, so the driver requires what it gives. Its values are random: only their presence is checked. */
    @Test
    public void simulatorSampleHasEngineHours() throws Exception {
        connect(VbusDeviceType.Simulator, "ODOMETER", "VIN");
        List<VbusData> stored = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30_000; stored.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the simulator's clock
            app.settle(100);
            stored = new VbusDataProvider(app.app).queryAll();
        }
        assertEquals(app.texts(), 1, Math.min(stored.size(), 1));
        assertNotNull("engine hours", stored.get(0).getEngineHours());
    }

    /** Requires the values the device gives (if given), adds the truck with this device through the screens, switches to it and connects from the action bar. */
    private void connect(VbusDeviceType type, String... requiredVars) throws Exception {
        app = EquipmentJobTest.signIn();
        if (requiredVars.length > 0) require(requiredVars);
        EquipmentJobTest.addTruck(app, "T" + type.ordinal(), VIN, type, Map.of(EldConfigParam.Companion.getEldMacAddress(), MAC, EldConfigParam.Companion.getEldWifiSsid(), SSID));
        shadowOf(app.drawer).clickMenuItem(R.id.vbus_connection_indicator);
        app.settle(300);
        app.clickText(app.app.getString(R.string.connect));
        assertNotNull(app.texts(), app.services.get(VbusService.class.getName()));
        app.settle(500);
    }

    /** Settings, About, seven taps on the version number turn the debugging settings on; there the driver sets the required vehicle data. */
    private void require(String... vars) throws Exception {
        app.clickDrawerItem("Settings");
        AppPreferencesActivity settings = (AppPreferencesActivity) app.current();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder)).findPreference(app.app.getString(R.string.preference_title_about)).performClick();
        app.settle(300);
        for (int tap = 0; tap < 7; tap++) settings.findViewById(R.id.versionNumber).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        app.settle(300);
        for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {   // the screen recreates itself
            if (resumed instanceof AppPreferencesActivity) settings = (AppPreferencesActivity) resumed;
        }
        settings.getOnBackPressedDispatcher().onBackPressed();
        app.settle(300);
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder)).findPreference(app.app.getString(R.string.preference_title_debugging)).performClick();
        app.settle(300);
        MultiSelectListPreference required = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder))
                .findPreference(app.app.getString(R.string.preference_required_vars_key));
        if (required.callChangeListener(new HashSet<>(Arrays.asList(vars)))) required.setValues(new HashSet<>(Arrays.asList(vars)));
        settings.finish();
        app.settle(300);
    }

    /** Waits for the first stored sample and checks its speed (km/h), odometer (km), engine hours and VIN. */
    private void assertStored(double speed, Double odometer, double engineHours, String vin) throws Exception {
        List<VbusData> stored = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30_000; stored.isEmpty() && System.currentTimeMillis() < end; ) {
            app.settle(100);
            stored = new VbusDataProvider(app.app).queryAll();
        }
        assertEquals(app.texts(), 1, Math.min(stored.size(), 1));
        VbusData data = stored.get(0);
        assertEquals(speed, data.getSpeed(), 0.01);
        if (odometer == null) assertNull(data.getOdometer());
        else assertEquals(odometer, data.getOdometer(), 0.01);
        assertEquals(engineHours, data.getEngineHours(), 0.01);
        assertEquals(vin, data.getVin());
    }

    /** The Geotab box's speed byte is unsigned: 130 km/h is stored as such. */
    @Test
    public void geotabSpeedAbove127IsStored() throws Exception {
        geotabFrameIsStored(130);
    }
}
