/*
 * Supplies the GATT callback that VbusConnectionBase.start connects with. Once the link is up, the
 * callback asks for service discovery. When the link drops, it posts a connection reset to the
 * worker handler, which moves the reset off the Bluetooth callback thread. No characteristic reads
 * or notifications are handled, so no VbusData is produced here, and subclasses inherit this
 * behaviour unchanged.
 */
package com.solnonia.vtlib.vbus.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;

import io.reactivex.Observer;

/**
 * BLE reader of the Astus device: connects GATT and discovers its services, and resets the
 * connection when the link drops. The Astus record format is not in this code base, so it decodes
 * no vehicle data.
 */
public class BleDataReader extends VbusConnectionBase {

    public BleDataReader(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession,
                         Handler workerHandler, VbusVehicle selectedVehicle, String managerName, BluetoothDevice btDevice,
                         Observer<VbusData> vbusCachedDataObserver, Observer<VbusData> vbusDataObserver,
                         ConnectionMessageListener errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, btDevice,
                vbusCachedDataObserver, vbusDataObserver, errorHandler);
    }

    @Override
    protected BluetoothGattCallback getGattCallback() {
        // A fresh callback object is returned on every call, so each connectGatt from start gets
        // its own instance.
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // status is not checked, and only newState picks the branch. Other states, such as
                // connecting or disconnecting, are ignored.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The manager name goes into the message. The true flag is handed to
                    // resetConnection unchanged, and its meaning lies with the listener.
                    getWorkerHandler().post(() -> getErrorHandler().resetConnection(
                            String.format("Request time out. %s connection will be reset.", getManagerName()), true));
                }
            }
        };
    }
}
