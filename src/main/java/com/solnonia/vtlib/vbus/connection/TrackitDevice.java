/*
 * Drives one device model without any socket or LE reader path: it extends
 * AbstractVbusDeviceManager directly and, during doConnect, installs a dedicated data reader taken
 * from the DataReaderFactory.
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

public final class TrackitDevice extends AbstractVbusDeviceManager {
    public TrackitDevice(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
    }

    @Override
    protected void doConnect() {
        // The base connect step runs first and the reader is set only afterwards, so whatever the
        // base does while connecting happens before this reader is in place; swapping the two
        // lines changes that order.
        super.doConnect();
        setDataReader(getDataReaderFactory().createAzugaTrackItDataReader());
    }
}
