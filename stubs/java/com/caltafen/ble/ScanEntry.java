// Stand-in for the IOSiX ELD library's ScanEntry (com.caltafen.ble, missing from the tree copy): one scanned device.
package com.caltafen.ble;

import android.bluetooth.BluetoothDevice;

public class ScanEntry {
    private final String name;
    private final int rssi;
    private final BluetoothDevice device;

    public ScanEntry(String name, int rssi, BluetoothDevice device) {
        this.name = name;
        this.rssi = rssi;
        this.device = device;
    }

    public String getName() { return name; }
    public int getRssi() { return rssi; }
    public BluetoothDevice getDevice() { return device; }
}
