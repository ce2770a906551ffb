/*
 * Behaves exactly as BleDataReader: it connects GATT, discovers services and resets on link loss.
 * It adds no members of its own, so only its type tells it apart.
 */
package com.solnonia.vtlib.vbus.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;

import io.reactivex.Observer;

/**
 * BLE reader of the ATrack AX7B and AX9 BLE models. It connects like BleDataReader; their GATT
 * data service is not in this code base, so it decodes no vehicle data.
 */
public final class VbusBleClient extends BleDataReader {

    /**
     * Passes every argument straight to BleDataReader; btDevice is the device start connects to.
     */
    public VbusBleClient(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession,
                         Handler workerHandler, VbusVehicle selectedVehicle, String managerName, BluetoothDevice btDevice,
                         Observer<VbusData> vbusCachedDataObserver, Observer<VbusData> vbusDataObserver,
                         ConnectionMessageListener errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, btDevice,
                vbusCachedDataObserver, vbusDataObserver, errorHandler);
    }
}
