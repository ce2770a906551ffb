/*
 * Feeds the vehicle-bus manager from a simulator instead of hardware. Connecting runs the base
 * connect steps and then installs a simulator data reader, so no device lookup or transport setup
 * takes place.
 */
package com.solnonia.vtlib.vbus.connection;

import android.os.Handler;

import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;

public final class GenericConnection extends AbstractVbusDeviceManager {
    /**
     * The constructor takes the preferences before the DAO arguments and reorders them for the
     * base call, so callers must follow this order and not the sibling connections' order.
     */
    public GenericConnection(VbusVehicle vbusVehicle, IUserSession iUserSession, Handler handler, VtDevicePreferences vtDevicePreferences, DeviceManagerConnectionStatusDbHelper deviceManagerConnectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDao, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(vbusVehicle, iUserSession, handler, deviceManagerConnectionStatusDbHelper, eldMalfunctionDao, vtDevicePreferences, dataReaderFactory, eventFactory);
    }

    @Override
    protected void doConnect() {
        super.doConnect();
        setDataReader(getDataReaderFactory().createSimulatorDataReader());
    }
}
