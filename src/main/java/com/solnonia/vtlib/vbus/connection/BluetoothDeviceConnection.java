/*
 * Supplies the connect step for subclasses that build their data reader straight from the
 * Bluetooth device object. When the base class asks to start a connection, the device goes
 * directly to the subclass's createConnection, and the lifecycle it returns is installed as the
 * data reader. Construction only forwards every dependency to the base class.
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

public abstract class BluetoothDeviceConnection extends BluetoothVehicleConnection {

    public BluetoothDeviceConnection(VbusVehicle selectedVehicle,
                                     IUserSession userSession,
                                     Handler workerHandler,
                                     DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper,
                                     EldMalfunctionDao eldMalfunctionDbHelper,
                                     VtDevicePreferences devicePrefs,
                                     DataReaderFactory dataReaderFactory,
                                     EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs,
                dataReaderFactory, eventFactory);
    }

    @Override
    protected void startBluetoothConnection(BluetoothDevice btDevice) {
        // No socket is opened here; any setup belongs to createConnection, and its result is
        // installed on the calling thread before this method returns.
        setDataReader(createConnection(btDevice));
    }

    /**
     * Called from startBluetoothConnection with the device it was given.
     */
    protected abstract ConnectionLifecycle createConnection(BluetoothDevice btDevice);
}
