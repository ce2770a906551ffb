/*
 * Keeps the device to connect to and the single open GATT connection. start opens the connection
 * with the callback the subclass returns. stop releases it before the base class's stop runs.
 * release can also be called on its own; because it clears the field, calling it twice, or before
 * start, does nothing.
 */
package com.solnonia.vtlib.vbus.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;

import io.reactivex.Observer;

/**
 * Base of the BLE readers: start connects GATT to the device with the subclass's callback, and
 * stop releases the connection.
 */
public abstract class VbusConnectionBase extends VbusDataProcessor {
    private final BluetoothDevice btDevice;
    /**
     * Null until start and again after release; otherwise it holds the result of connectGatt.
     */
    private BluetoothGatt gatt;

    public VbusConnectionBase(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession,
                              Handler workerHandler, VbusVehicle selectedVehicle, String managerName,
                              BluetoothDevice btDevice, Observer<VbusData> vbusCachedDataObserver,
                              Observer<VbusData> vbusDataObserver, ConnectionMessageListener errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName,
                vbusCachedDataObserver, vbusDataObserver, errorHandler);
        this.btDevice = btDevice;
    }

    protected abstract BluetoothGattCallback getGattCallback();

    /**
     * Returns null before start or after release, so callers must check before use.
     */
    protected final BluetoothGatt getGatt() {
        return gatt;
    }

    @Override
    public void start() {
        // autoConnect false asks Android for a direct connection attempt now, rather than waiting
        // in the background for the device to appear.
        gatt = btDevice.connectGatt(getContext(), false, getGattCallback());
    }

    @Override
    public void stop() {
        // The GATT link is closed before the base class's stop runs.
        release();
        super.stop();
    }

    /** Disconnects and closes the GATT connection, if one is open. */
    public void release() {
        if (gatt != null) {
            // disconnect ends the link and close frees the client's resources. A closed
            // BluetoothGatt can't be reused, so the field is cleared and a later start makes a new
            // one.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }
}
