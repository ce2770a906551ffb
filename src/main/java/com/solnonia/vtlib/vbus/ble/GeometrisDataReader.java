/*
 * Adds only the Services enum to the BLE connection it inherits; connecting, service discovery and
 * the reset on link loss all come from BleDataReader and VbusConnectionBase. Each enum constant
 * pairs a name with one fixed UUID that callers read through getUuid.
 */
package com.solnonia.vtlib.vbus.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import java.util.UUID;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;

import io.reactivex.Observer;

/**
 * BLE reader of the Geometris Whereqube. It connects like BleDataReader; the Whereqube data comes
 * through the Geometris library, whose data calls are not in this code base, so it decodes no
 * vehicle data.
 */
public final class GeometrisDataReader extends BleDataReader {

    /** The GATT services the scan dialog filters on. */
    public enum Services {
        // The Whereqube's own UUID is not in the code base; this is the Bluetooth SIG base UUID
        // with the 16-bit value 0xFFE0 that serial BLE modules use.
        OBD_SERVICE(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));

        /**
         * Set once by the enum constructor and never changed, so every caller of getUuid sees the
         * same UUID for a constant.
         */
        private final UUID uuid;

        Services(UUID uuid) {
            this.uuid = uuid;
        }

        public UUID getUuid() {
            return uuid;
        }
    }

    /**
     * Takes the same arguments as BleDataReader and passes them all through unchanged. btDevice is
     * the device that start later connects to.
     */
    public GeometrisDataReader(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession,
                               Handler workerHandler, VbusVehicle selectedVehicle, String managerName, BluetoothDevice btDevice,
                               Observer<VbusData> vbusCachedDataObserver, Observer<VbusData> vbusDataObserver,
                               ConnectionMessageListener errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, btDevice,
                vbusCachedDataObserver, vbusDataObserver, errorHandler);
    }
}
