// Stand-in for the Pacific Track SDK's TrackerService (com.pt.sdk, SDK core missing from the tree). It runs the tree's
// MsgHandlerThread and UpgradeHandlerThread over the stand-in Uart. The stand-in tracker is "connected" by connect(),
// and sends the vehicle values its caller gives to feedEvent as an event request, the way the real tracker reports
// telemetry; deviceInfo is what the tracker reports about itself (VIN, versions).
package com.pt.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pt.ws.DeviceInfo;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.UUID;

public class TrackerService {
    public static final String ACTION_CONNECTED = "com.pt.sdk.ACTION_CONNECTED";
    public static final String ACTION_SYNCED = "com.pt.sdk.ACTION_SYNCED";
    public static final String ACTION_DISCOVERED = "com.pt.sdk.ACTION_DISCOVERED";
    public static final String ACTION_DISCONNECTED = "com.pt.sdk.ACTION_DISCONNECTED";
    public static final String ACTION_ERROR = "com.pt.sdk.ACTION_ERROR";

    private static final TrackerService instance = new TrackerService();

    public final Uart mUart = new Uart();
    public Context mUartService;
    public final Model mModel = new Model();
    private MsgHandlerThread mMsgHandler;
    private UpgradeHandlerThread mUpgradeHandler;
    private BluetoothDevice mDevice;
    private Logger mLogger;
    private int mSeq;

    public static class Model {
        public DeviceInfo mDevInfo;
    }

    public static TrackerService getInstance() {
        return instance;
    }

    public static boolean isPreO() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public boolean isInitialized() {
        return mMsgHandler != null;
    }

    public void initialize(Context context) {
        mUartService = context.getApplicationContext();
        mMsgHandler = new MsgHandlerThread(mUartService, this);
    }

    public void setLogger(Logger logger) {
        mLogger = logger;
    }

    public void connect(String address) {
        if (!isInitialized()) throw new IllegalStateException("TrackerService not initialized");
        if (mUart.isConnected()) throw new TrackerAlreadyConnectedException("Tracker already connected");
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        mUart.connect(address);
        broadcast(ACTION_CONNECTED);
        broadcast(ACTION_SYNCED);
    }

    public boolean isConnected() {
        return mUart.isConnected();
    }

    public void disconnect() {
        if (!isInitialized()) throw new IllegalStateException("TrackerService not initialized");
        // A link already down (closed, or lost) has no disconnect left to report, as on the device.
        if (!mUart.isConnected()) return;
        mUart.disconnect();
        broadcast(ACTION_DISCONNECTED);
    }

    public void close() {
        mUart.disconnect();
    }

    public void destroy(Context context) {
        if (mMsgHandler != null) mMsgHandler.quit();
        mMsgHandler = null;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public DeviceInfo getDeviceInfo() {
        return mModel.mDevInfo;
    }

    public void readCharacteristics(UUID service, UUID characteristic) {
    }

    public void sendRequest(BaseRequest request, StatusHandler handler, int timeoutMs) {
        mMsgHandler.sendRequest(request, handler, timeoutMs);
    }

    public void sendStatus(BaseStatus status) {
        mMsgHandler.sendStatus(status);
    }

    public void setReqHandler(BaseRequest.Type type, RequestHandler handler) {
        mMsgHandler.setReqHandler(type.value(), handler);
    }

    /** The stand-in has no firmware server: an upgrade is available only when PtClient's set response lists one. */
    public boolean isUpgradeAvailable() {
        com.pt.ws.PtError error = new com.pt.ws.PtError();
        java.util.List<com.pt.ws.Firmware> list = getDeviceInfo() == null ? null : com.pt.ws.FirmwareMgt.get(mUart.mBluetoothDeviceAddress, getDeviceInfo(), error);
        return list != null && !list.isEmpty();
    }

    public void upgrade() {
        mUpgradeHandler = new UpgradeHandlerThread(this);
        mUpgradeHandler.init();
    }

    public void cancelUpgrade() {
        if (mUpgradeHandler != null) mUpgradeHandler.cancel();
    }

    /** The stand-in tracker reports one event with the vehicle values given (speed km/h, odometer km). */
    public void feedEvent(EventParam event, double speedKph, double odometerKm, double engineHours, int rpm, double latitude, double longitude) {
        feedEvent(DateTime.now(), event, speedKph, odometerKm, engineHours, rpm, latitude, longitude);
    }

    /** The same, with the tracker's clock at the given time. */
    public void feedEvent(DateTime time, EventParam event, double speedKph, double odometerKm, double engineHours, int rpm, double latitude, double longitude) {
        DateTime now = time.withZone(DateTimeZone.UTC);
        BaseRequest request = new BaseRequest(BaseRequest.Type.EVENT)
                .put(BaseRequest.Key.SEQ, ++mSeq)
                .put(BaseRequest.Key.EVENT, event.name())
                .put(BaseRequest.Key.DATE, now.toString("yyyyMMdd"))
                .put(BaseRequest.Key.TIME, now.toString("HHmmss"))
                .put(BaseRequest.Key.ODOMETER, odometerKm)
                .put(BaseRequest.Key.ENGINE_HOURS, engineHours)
                .put(BaseRequest.Key.RPM, rpm)
                .put(BaseRequest.Key.VELOCITY, speedKph)
                .put(BaseRequest.Key.LATITUDE, latitude)
                .put(BaseRequest.Key.LONGITUDE, longitude)
                .put(BaseRequest.Key.HEADING, 0)
                .put(BaseRequest.Key.GPS_LOCKED, 1)
                .put(BaseRequest.Key.LIVE, 1);
        mMsgHandler.onRxRequest(request);
    }

    void receiveRequest(BaseRequest request) {
        mMsgHandler.onRxRequest(request);
    }

    void receiveStatus(BaseStatus status) {
        mMsgHandler.onRxStatus(status);
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(mUartService).sendBroadcast(new Intent(action));
    }

    public static class O_Notification {
        public static String channelCreate(Context context, String name) {
            NotificationChannel channel = new NotificationChannel("pt_" + name, name, NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            return channel.getId();
        }

        public static Notification.Builder getBuilder(Context context, String channelId) {
            return new Notification.Builder(context, channelId).setSmallIcon(android.R.drawable.stat_sys_download);
        }
    }

    public static class PreO_Notification {
        public static Notification.Builder getBuilder(Context context) {
            return new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download);
        }
    }
}
