/*
 * Plugs a Bluetooth LE reader into the Bluetooth device connection. For the device the base class
 * hands in, it asks the DataReaderFactory for a Bluetooth LE reader and returns it as the
 * ConnectionLifecycle the base drives. Everything else, the constructor arguments included,
 * belongs to BluetoothDeviceConnection.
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

public final class CalAmpBleConnection extends BluetoothDeviceConnection {
    public CalAmpBleConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
    }

    @Override
    protected ConnectionLifecycle createConnection(BluetoothDevice btDevice) {
        // Whatever the factory returns is used as is. This class keeps no reference to it, so its
        // lifecycle is left to the caller.
        return getDataReaderFactory().createBluetoothLeDataReader(btDevice);
    }
}
