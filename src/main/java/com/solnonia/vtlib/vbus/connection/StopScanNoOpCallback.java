/*
 * Shared LE scan callback that discards every result, passed when the scan timer stops scanning.
 */
package com.solnonia.vtlib.vbus.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class StopScanNoOpCallback implements BluetoothAdapter.LeScanCallback {
    public static final StopScanNoOpCallback instance = new StopScanNoOpCallback();

    StopScanNoOpCallback() {
    }

    @Override
    public final void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bArr) {
    }
}
