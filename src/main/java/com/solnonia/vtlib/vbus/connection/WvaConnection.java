/*
 * Connects to the vehicle over Wi-Fi Direct. onStart creates a WifiDirectManager for the selected
 * vehicle and registers this object as its listener. When the manager reports an address,
 * onConnected builds a reader from the factory and installs it through setDataReader;
 * onDisconnected calls resetConnection with a retry message. Failure, peer and device-change
 * callbacks are ignored, so only connect and disconnect events change the connection.
 */
package com.solnonia.vtlib.vbus.connection;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.util.Log;

import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;
import com.solnonia.vtlib.vbus.utils.wifidirect.WifiDirectListener;
import com.solnonia.vtlib.vbus.utils.wifidirect.WifiDirectManager;

import java.net.InetAddress;
import java.util.List;

public class WvaConnection extends AbstractVbusDeviceManager implements WifiDirectListener {
    private static final String TAG = "p";
    /**
     * Assigned in onStart and released in dispose after the parent has disposed.
     */
    private WifiDirectManager wvaDiscovery;

    @Override
    public void dispose() {
        super.dispose();
        Log.v(TAG, "Disposing of " + TAG);
        this.wvaDiscovery.dispose();
    }

    /**
     * Package-private, so instances can only be created from within this package.
     */
    WvaConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
    }

    @Override
    protected void onStart() {
        // Every onStart creates a new manager. Registering this object as its listener routes the
        // manager's callbacks to the methods below.
        this.wvaDiscovery = new WifiDirectManager(getContext(), getSelectedVehicle());
        this.wvaDiscovery.addListener(this);
    }

    @Override
    public void onConnected(InetAddress address) {
        // The reader is built from the address the manager reports and replaces the current one
        // through setDataReader.
        setDataReader(getDataReaderFactory().createDigiDataReader(address));
    }

    @Override
    public void onDisconnected() {
        resetConnection("Lost WVA Connection. Retrying...", true);
    }

    @Override
    public void onFailure(WifiDirectManager.WifiDirectError errorCode, String errorMessage, Throwable cause) {
    }

    @Override
    public void onPeersChanged(List<WifiP2pDevice> peers) {
    }

    @Override
    public void onThisDeviceChanged(WifiP2pDevice thisDevice) {
    }
}
