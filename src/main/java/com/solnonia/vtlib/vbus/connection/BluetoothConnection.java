/*
 * Adapts the Bluetooth connection base to a BLE data reader and ties a firmware updater to its
 * lifecycle. The base calls createConnection with the chosen device, retryConnection sets whether
 * the updater may retry, and dispose removes the updater's receiver before the base cleanup runs.
 */
package com.solnonia.vtlib.vbus.connection;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.ConnectionLifecycle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;
import com.solnonia.vtlib.vbus.firmware.VtFirmwareUpdater;

public final class BluetoothConnection extends BluetoothDeviceConnection {
    /**
     * Built in a field initializer, which runs after the superclass constructor, so getContext()
     * is already usable here.
     */
    private final VtFirmwareUpdater firmwareUpdater = new VtFirmwareUpdater(getContext(), this);

    public BluetoothConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
    }

    @Override
    protected ConnectionLifecycle createConnection(BluetoothDevice bluetoothDevice) {
        return getDataReaderFactory().createBluetoothLeDataReader(bluetoothDevice);
    }

    @Override
    public void retryConnection() {
        // While driving, the updater's retry setting is left as it was.
        if (isDriving()) {
            return;
        }

        // A retry count of 3 against a state of 3 sets maxRetriesReached and forbids updater
        // retries, while a count of 2 allows them.
        boolean maxRetriesReached = getRetryCount() >= getState();
        firmwareUpdater.setRetryAllowed(!maxRetriesReached);

    }

    @Override
    public void dispose() {
        firmwareUpdater.unregisterReceiver();
        super.dispose();
    }
}
