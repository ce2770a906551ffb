/*
 * Connects to a vehicle device through the TIOManager library, which must already know the device
 * before a data reader can be made for it. A start request records the target device. If the
 * manager already holds a matching RemoteDevice, it connects at once; otherwise it starts a scan
 * with this object as listener, and onDeviceFound connects when a device with the same address
 * appears. The target device field is the state shared by these paths, and createConnection looks
 * the RemoteDevice up again by its address. dispose stops any scan and releases the manager before
 * the base teardown.
 */
package com.solnonia.vtlib.vbus.connection;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.garmelix.terminalio.TIOManager;
import com.garmelix.terminalio.RemoteDevice;
import com.garmelix.terminalio.ScanListener;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.ConnectionLifecycle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;

import java.io.InvalidObjectException;

public final class GarmelixBluetoothLeConnection extends BluetoothDeviceConnection implements ScanListener {

    private BluetoothDevice targetDevice;

    private final String logTag = GarmelixBluetoothLeConnection.class.getSimpleName();
    private TIOManager tioManager;

    public GarmelixBluetoothLeConnection(VbusVehicle selectedVehicle, IUserSession userSession,
                                      Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper,
                                      EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs,
                                      DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs,
                dataReaderFactory, eventFactory);
        // initialize has to run before getInstance is asked for the singleton.
        TIOManager.initialize(getContext());
        // Get instance of TIOManager singleton
        this.tioManager = TIOManager.getInstance();
    }

    @Override
    protected void startBluetoothConnection(BluetoothDevice btDevice) {
        targetDevice = btDevice;
        // Check whether the manager already knows the device
        RemoteDevice remoteDevice = tioManager.findDevice(targetDevice.getAddress());

        if (remoteDevice == null) {
            this.tioManager.startScan((ScanListener)this);  // Not known yet: this listener is told once it is found
        } else {
            this.tioManager.stopUpdateScan();
            // Device already known: connect right away
            setDataReader(createConnection(targetDevice));
        }
    }

    @Override
    protected ConnectionLifecycle createConnection(BluetoothDevice btDevice) {
        RemoteDevice remoteDevice = tioManager.findDevice(btDevice.getAddress());
        return getDataReaderFactory().createTioDataReader(remoteDevice);
    }

    @Override
    public void onDeviceFound(RemoteDevice tileDevice) {
        String address = tileDevice != null ? tileDevice.getAddress() : null;
        // Reports for other devices fail this check and are ignored, and so does a null device,
        // whose address is taken as null. targetDevice must already be set, which
        // startBluetoothConnection does before it starts the scan.
        if (!targetDevice.getAddress().equals(address)) {
            return;
        }

        tioManager.stopScan();  // Stop the scan to save battery
        setDataReader(createConnection(targetDevice));
    }

    @Override
    public void onDeviceLost(RemoteDevice remoteDevice) {
        // Nothing to do
    }

    @Override
    public void dispose() {
        try {
            tioManager.stopScan();  // If it wasn't stopped before, stop the scan to save battery
        } catch (Exception e) {
            // Stopping the scan may throw InvalidObjectException without declaring it; anything else is passed on
            if (!(e instanceof InvalidObjectException)) {
                throw e;
            }
            Log.e(logTag, "Error stopping the scan, there was no scan running", e);
        } finally {
            // done runs whether or not stopScan threw; if some other exception is passed on,
            // super.dispose is skipped.
            tioManager.done();
        }

        super.dispose();
    }
}
