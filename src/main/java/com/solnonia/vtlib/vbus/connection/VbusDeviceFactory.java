/*
 * Maps the device model recorded on a vehicle to the connection controller class that talks to it,
 * building each controller from the same set of collaborators. The factory keeps the session,
 * status and malfunction DAOs, preferences, reader factory and event factory it was constructed
 * with. createHandler first points the shared DataReaderFactory at the chosen vehicle and worker
 * handler, then switches on the vehicle's device model. Several models often share one controller
 * class, so supporting a new model means adding a case label here.
 */
package com.solnonia.vtlib.vbus.connection;

import android.os.Handler;
import android.util.Log;

import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;

public final class VbusDeviceFactory {
    /**
     * These six references are stored once and passed unchanged to every controller built, so all
     * controllers from one factory share the same instances.
     */
    private final IUserSession userSession;
    private final DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper;
    private final VtDevicePreferences devicePrefs;
    private final DataReaderFactory dataReaderFactory;
    private final EldMalfunctionDao eldMalfunctionDbHelper;
    private final EventFactory eventFactory;

    /**
     * Stores the references exactly as given, with no checks.
     */
    public VbusDeviceFactory(IUserSession userSession, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EldMalfunctionDao eldMalfunctionDbHelper, EventFactory eventFactory) {
        this.userSession = userSession;
        this.connectionStatusDbHelper = connectionStatusDbHelper;
        this.devicePrefs = devicePrefs;
        this.dataReaderFactory = dataReaderFactory;
        this.eldMalfunctionDbHelper = eldMalfunctionDbHelper;
        this.eventFactory = eventFactory;
    }

    /**
     * Returns a new controller on each call and caches nothing, so two calls for one vehicle yield
     * two separate controllers that still share one reader factory.
     */
    public final VbusConnectionController createHandler(VbusVehicle vbusVehicle, Handler handler) {
        // These setters run before the switch so the reader factory already holds this vehicle and
        // handler when the new controller uses it. Because every controller holds this one
        // DataReaderFactory, a later call for another vehicle calls the setters again on the
        // instance that earlier controllers also hold.
        dataReaderFactory.setVbusVehicle(vbusVehicle);
        dataReaderFactory.setWorkerHandler(handler);

        // A null device model makes this enum switch throw NullPointerException before any case
        // runs; a model with no case label falls through to default.
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case AXIS_AX_ONE:
            case AXIS_AX_ONE_OBDII:
            case ATRACK_AX11_OBDII:
            case ATRACK_AX11:
            case ATRACK_AK11:
            case ATRACK_AK11_OBDII:
                // These AXIS and ATRACK AX11/AK11 models, in both base and OBDII forms, all use
                // the Garmelix Bluetooth LE connection.
                return new GarmelixBluetoothLeConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            // These four labels get the Bluetooth LE device class, which hands the reader a
            // BluetoothDevice rather than a socket.
            case ATRACK_AX7B:
            case ATRACK_AX7B_OBDII:
            case ATRACK_AX9_BLE:
            case ATRACK_AX9_BLE_OBDII:
                return new AtrackAx7bDevice(vbusVehicle, userSession, handler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            case GENX6:
                return new BluetoothDeviceReaderConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory,eventFactory);
            case LYTX_SV2:
                return new LytxWifiConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory,eventFactory);
            // Both labels share the BLE controller, while the label below with the BT suffix uses
            // a socket connection instead.
            case CALAMP_LMU_3640:
            case CALAMP_LMU_4230BLE:
                return new CalAmpBleConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            // GenericConnection takes devicePrefs before connectionStatusDbHelper, unlike every
            // other constructor called here, so check the argument order when editing this call.
            case SIMULATOR:
                return new GenericConnection(vbusVehicle, userSession, handler, devicePrefs, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, dataReaderFactory, eventFactory);
            case ASTUS:
                return new BluetoothVbusDeviceManager(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            case ATBS_INTERPRETER:
                return new AtbsInterpreterSocketDevice(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            case CALAMP_LMU_4230BT:
                return new BluetoothSocketConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            case CALAMP_SERIAL:
                return new ParcelFileConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            case CALAMP_CMF_MDT:
                return new LmuConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper, eldMalfunctionDbHelper,
                        devicePrefs, dataReaderFactory, eventFactory);
            case IOSIX:
                return new BluetoothConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper, eldMalfunctionDbHelper,
                        devicePrefs, dataReaderFactory, eventFactory);
            case AZUGA:
                return new AzugaConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper, eldMalfunctionDbHelper,
                        devicePrefs, dataReaderFactory, eventFactory);
            case GEOMETRIS:
                return new BleSmartConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            case DIGI_WVA:
                return new WvaConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            case GEOTAB:
                return new FileDescriptorConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            // These three labels use the classic socket class, which wraps the Bluetooth socket in
            // a stream connection before a reader is made.
            case ATRACK_AU7:
            case ATRACK_AX9_OBD2:
            case ATRACK_AX9_J1939:
                return new AtrackSocketDevice(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            // These three labels share one controller class.
            case MGNOBDBA:
            case ATLAS:
            case PACIFIC_TRACK:
                return new PacificTrackConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper, eldMalfunctionDbHelper,
                        devicePrefs, dataReaderFactory, eventFactory);
            case TRACKIT:
                return new TrackitDevice(vbusVehicle, userSession, handler, connectionStatusDbHelper, eldMalfunctionDbHelper,
                        devicePrefs, dataReaderFactory, eventFactory);
            // All four bus and protocol variants share one socket data connection class.
            case ELM325_J1708:
            case ELM327_J1939:
            case ELM327_J1939_GREEN:
            case ELM327_OBD2:
                return new BluetoothSocketDataConnection(vbusVehicle, userSession, handler, connectionStatusDbHelper,
                        eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
            case XIRGO:
                return new XirgoDevice(vbusVehicle, userSession, handler, connectionStatusDbHelper, eldMalfunctionDbHelper,
                        devicePrefs, dataReaderFactory, eventFactory);
            default:
                {
                    // Default case is not reached
                    Log.e(this.getClass().getSimpleName(), "Not Reached");
                    // A model without a case is logged and then rejected with
                    // IllegalArgumentException naming that model, so the caller gets no controller
                    // for it.
                    throw new IllegalArgumentException("Unknown VbusDevice: " + vbusVehicle.getVbusDeviceInfo().getVbusDevice());
                }
        }
    }
}
