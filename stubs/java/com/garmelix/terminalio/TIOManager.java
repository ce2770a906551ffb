// Stand-in for the TerminalIO SDK's TIOManager (com.garmelix.terminalio, Telit TIO library core, not in the tree).
// Holds the remote devices it "knows"; a caller (test) adds a device with addDevice, and a running scan reports it.
package com.garmelix.terminalio;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TIOManager {
    private static TIOManager instance;
    private final Map<String, RemoteDevice> devices = new LinkedHashMap<>();
    private Context context;
    private ScanListener scanListener;

    public static void initialize(Context context) {
        if (instance == null) instance = new TIOManager();
        instance.context = context;
    }

    public static TIOManager getInstance() {
        return instance;
    }

    public RemoteDevice findDevice(String address) {
        return devices.get(address);
    }

    /** Makes a device known, as a scan would find it, and tells a running scan's listener. */
    public RemoteDevice addDevice(String address) {
        RemoteDevice device = new BluetoothRemoteDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), context, null);
        devices.put(address, device);
        if (scanListener != null) scanListener.onDeviceFound(device);
        return device;
    }

    public void startScan(ScanListener listener) {
        scanListener = listener;
        for (RemoteDevice device : devices.values()) listener.onDeviceFound(device);
    }

    public void stopScan() {
        scanListener = null;
    }

    public void stopUpdateScan() {
    }

    public void done() {
        scanListener = null;
    }
}
