/*
 * Serves the models that VbusDeviceFactory routes to a Bluetooth LE path, with every constructor
 * argument passed unchanged to the BluetoothDeviceConnection base. This class only picks the
 * reader: given a BluetoothDevice rather than a socket, it asks the DataReaderFactory for an LE
 * data reader bound to that device.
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

public final class AtrackAx7bDevice extends BluetoothDeviceConnection {
    public AtrackAx7bDevice(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
    }

    @Override
    protected ConnectionLifecycle createConnection(BluetoothDevice btDevice) {
        // No stream wrapper is built here, unlike the socket-based classes; the factory is handed
        // the device itself.
        return getDataReaderFactory().createBluetoothLeDataReader(btDevice);
    }
}
