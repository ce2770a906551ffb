/*
 * Does the same socket-to-reader step as AtbsInterpreterSocketDevice for the models
 * VbusDeviceFactory routes here. Constructor arguments pass unchanged to the
 * RfcommSocketConnection base, and the override wraps a BluetoothSocket in a
 * BluetoothStreamConnection before getting a classic data reader for it from the
 * DataReaderFactory.
 */
package com.solnonia.vtlib.vbus.connection;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.ConnectionLifecycle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;
import com.solnonia.vtlib.vbus.polling.streams.BluetoothStreamConnection;

public final class AtrackSocketDevice extends RfcommSocketConnection {
   public AtrackSocketDevice(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
    }

    @Override
    public ConnectionLifecycle createConnection(BluetoothSocket btSocket) {
        return getDataReaderFactory().createBluetoothClassicDataReader(new BluetoothStreamConnection(btSocket));
    }
}
