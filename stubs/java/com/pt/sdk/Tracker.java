// Stand-in for the Pacific Track SDK's Tracker (com.pt.sdk, SDK core missing from the tree): a scanned tracker.
package com.pt.sdk;

import android.bluetooth.BluetoothDevice;

public class Tracker {
    public final BluetoothDevice mDevice;
    public final int mRssi;

    public Tracker(BluetoothDevice device, int rssi) {
        mDevice = device;
        mRssi = rssi;
    }
}
