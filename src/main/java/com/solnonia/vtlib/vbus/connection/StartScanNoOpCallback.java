/*
 * Shared LE scan callback that discards every result, used when the tracker connection starts its
 * scan.
 */
package com.solnonia.vtlib.vbus.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class StartScanNoOpCallback implements BluetoothAdapter.LeScanCallback {
    public static final StartScanNoOpCallback instance = new StartScanNoOpCallback();

    StartScanNoOpCallback() {
    }

    @Override
    public final void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bArr) {
    }
}
