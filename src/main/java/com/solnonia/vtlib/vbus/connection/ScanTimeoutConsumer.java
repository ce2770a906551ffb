/*
 * Consumer for the one-shot scan timer. It stops the Bluetooth LE scan when the timer fires,
 * ignores the emitted value and does nothing when no adapter exists.
 */
package com.solnonia.vtlib.vbus.connection;

import android.bluetooth.BluetoothAdapter;

final class ScanTimeoutConsumer<T> implements io.reactivex.functions.Consumer {
    final BluetoothAdapter bluetoothAdapter;

    @Override
    public void accept(Object obj) {
        stopScan((Long) obj);
    }

    public final void stopScan(Long l) {
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(StopScanNoOpCallback.instance);
        }
    }

    ScanTimeoutConsumer(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
    }
}
