/*
 * Connects to a vehicle device over a dedicated Wi-Fi network and reads its data through a TCP
 * socket. doConnect stores the vehicle's SSID and opens the socket at once if that network is
 * already active. Otherwise it registers a connectivity receiver, adds a network configuration
 * with a derived key and forces Wi-Fi onto it. When the receiver sees the SSID go active, it
 * unregisters itself and posts the socket opening to the worker handler. A socket failure requests
 * a connection reset.
 */
package com.solnonia.vtlib.vbus.connection;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;
import com.solnonia.vtlib.vbus.polling.streams.SocketStreamConnection;

import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LytxWifiConnection extends AbstractVbusDeviceManager {
    private static final byte[] keyBytes = new byte[128];
    private static final String logTag = "x";
    private ConnectivityManager connectivityManager;
    /**
     * Set by doConnect and compared against the active network's extra info once quotes are
     * removed.
     */
    private String ssid;
    private WifiManager wifiManager;
    /**
     * Registered only while waiting for the target network, and it removes itself on the first
     * match so the socket is opened once per connect.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        private void connectLytx(NetworkInfo networkInfo) {
            LytxWifiConnection.this.openLytxSocket(networkInfo);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final NetworkInfo activeNetworkInfo = LytxWifiConnection.this.connectivityManager.getActiveNetworkInfo();
            // Android reports the SSID in quotes, so they are stripped before the compare; for
            // example "\"Eld1\"" becomes Eld1.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected() || !activeNetworkInfo.getExtraInfo().replace("\"", "").equals(LytxWifiConnection.this.ssid)) {
                return;
            }
            // Unregistering before the post keeps later connectivity broadcasts from opening a
            // second socket.
            LytxWifiConnection.this.getContext().unregisterReceiver(LytxWifiConnection.this.connectivityReceiver);
            // onReceive runs on the main thread, where Android forbids network I/O, so the socket
            // is opened on the worker handler.
            LytxWifiConnection.this.getWorkerHandler().post(new Runnable() {
                @Override
                public final void run() {
                    connectLytx(activeNetworkInfo);
                }
            });
        }
    };

    @SuppressLint({"WifiManagerLeak"})
    LytxWifiConnection(VbusVehicle vbusVehicle, IUserSession iUserSession, Handler handler, DeviceManagerConnectionStatusDbHelper deviceManagerConnectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDao, VtDevicePreferences vtDevicePreferences, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(vbusVehicle, iUserSession, handler, deviceManagerConnectionStatusDbHelper, eldMalfunctionDao, vtDevicePreferences, dataReaderFactory, eventFactory);
        this.connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Derives the Wi-Fi pre-shared key as the hex SHA-256 of a fixed salt followed by the given value. */
    public static String derivePreSharedKey(String params) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No such algorithm: SHA-256");
        }
        messageDigest.update("SALT_PLACEHOLDER".concat(params).getBytes());
        return toHexString(messageDigest.digest());
    }

    private static String toHexString(byte[] bArr) {
        char[] charArray = "0123456789abcdef".toCharArray();
        char[] cArr = new char[bArr.length * 2];
        for (int i = 0; i < bArr.length; i++) {
            // Masking with 255 turns the signed byte into the range 0..255; for example byte -1
            // becomes 255, which is written as "ff".
            int i2 = bArr[i] & 255;
            int i3 = i * 2;
            cArr[i3] = charArray[i2 >>> 4];
            cArr[i3 + 1] = charArray[i2 & 15];
        }
        return new String(cArr);
    }

    @Override
    protected void doConnect() {
        super.doConnect();
        this.ssid = getSelectedVehicle().getEldWifiSsid();
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        // The device is already on the target network, so no configuration or receiver is needed.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getExtraInfo().replace("\"", "").equals(this.ssid)) {
            openLytxSocket(activeNetworkInfo);
            return;
        }
        // The receiver is registered before the network is enabled so that it does not miss the
        // connectivity change this causes.
        getContext().registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.SSID = String.format("\"%s\"", this.ssid);
        // Fallback key, which stays in place if the derivation below throws.
        wifiConfiguration.preSharedKey = String.format("\"%s\"", "PSK_PLACEHOLDER");
        try {
            // The key is derived from the SSID after its first eight characters. An SSID shorter
            // than eight characters throws here, and the quoted fallback above is kept.
            wifiConfiguration.preSharedKey = derivePreSharedKey(this.ssid.substring(8));
        } catch (Exception e) {
        }
        wifiConfiguration.status = 2;
        wifiConfiguration.allowedGroupCiphers.set(2);
        wifiConfiguration.allowedGroupCiphers.set(3);
        wifiConfiguration.allowedKeyManagement.set(1);
        wifiConfiguration.allowedPairwiseCiphers.set(1);
        wifiConfiguration.allowedPairwiseCiphers.set(2);
        wifiConfiguration.allowedProtocols.set(1);
        wifiConfiguration.allowedProtocols.set(0);
        // addNetwork returns the new network id. enableNetwork with true disables the other
        // networks, and the disconnect and reconnect around it move the device onto the new one.
        int addNetwork = this.wifiManager.addNetwork(wifiConfiguration);
        this.wifiManager.disconnect();
        this.wifiManager.enableNetwork(addNetwork, true);
        this.wifiManager.reconnect();
    }

    @Override
    public void dispose() {
        try {
            // The receiver may already have removed itself, and unregisterReceiver throws for a
            // receiver it does not know, so failures are ignored.
            getContext().unregisterReceiver(this.connectivityReceiver);
        } catch (Exception e) {
        }
        super.dispose();
    }

    private void openLytxSocket(NetworkInfo networkInfo) {
        Log.d(logTag, "Starting LytxSv2 connection..");
        String lytxSv2ServerIp = getDevicePrefs().getLytxSv2ServerIp();
        try {
            // Uses port 8383 on the server address from the device preferences. The Socket
            // constructor connects at once and blocks until it succeeds or fails.
            setDataReader(getDataReaderFactory().createWifiDataReader(new SocketStreamConnection(new Socket(lytxSv2ServerIp, 8383))));
        } catch (IOException e) {
            Log.w(logTag, "Lytx connection failed.", e);
            // A failed connect resets with the lost flag set.
            resetConnection("Cannot connect to the Lytx device.  Retrying", true);
        }
    }
}
