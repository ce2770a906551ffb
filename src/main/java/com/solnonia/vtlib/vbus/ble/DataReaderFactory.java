/*
 * Builds the connection reader that matches the current vehicle's device type, with one create
 * method per way of reaching the device (TIO peripheral, BLE, Bluetooth classic stream, serial
 * stream, network address, socket stream, or no transport argument). Each create method switches
 * on the device type read from vbusVehicle. A matching type gets a reader built from the shared
 * context, preferences, session, worker handler, vehicle, manager name, the transport argument and
 * the error listener. Every reader is also handed both PublishSubjects as Observers, and callers
 * read what arrives through the Observable getters. Any other type is logged and rejected with
 * IllegalArgumentException. The setters must run before any create method, because the create
 * methods read those fields when they are called.
 */
package com.solnonia.vtlib.vbus.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.garmelix.terminalio.RemoteDevice;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.EldDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;
import com.solnonia.vtlib.vbus.polling.streams.BluetoothStreamConnection;
import com.solnonia.vtlib.vbus.polling.streams.ParcelFileStreamConnection;
import com.solnonia.vtlib.vbus.polling.streams.SocketStreamConnection;
import com.solnonia.vtlib.vbus.polling.streams.StreamConnection;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;

import java.net.InetAddress;

/**
 * Creates the data reader matching the vbus device type of the current vehicle.
 */
public final class DataReaderFactory {

    private final Context appContext;
    private final VtDevicePreferences devicePreferences;
    private final IUserSession userSession;
    /**
     * Holds the simple class name, "DataReaderFactory", and is used only as the log tag for the
     * error logged in each create method's default branch.
     */
    private final String logTag;
    /**
     * Each subject is final and created once, so every reader built by one factory writes into the
     * same primary stream. Because a PublishSubject passes on only items emitted after a
     * subscriber joins, consumers should subscribe before a reader starts producing.
     */
    private final PublishSubject<VbusData> primaryDataSubject;
    private final PublishSubject<VbusData> secondaryDataSubject;
    /**
     * These public fields are read when a create method runs and their values are passed into the
     * reader's constructor. Reassigning a field later does not change what an already-built reader
     * holds. Any field left unset is passed on as null.
     */
    public String managerName;
    public ConnectionMessageListener errorHandler;
    public VbusVehicle vbusVehicle;
    /**
     * Set only through setWorkerHandler or by direct assignment; a reader created before either
     * one receives a null handler.
     */
    public Handler workerHandler;


    public DataReaderFactory(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession) {
        this.appContext = appContext;
        this.devicePreferences = devicePreferences;
        this.userSession = userSession;
        this.logTag = DataReaderFactory.class.getSimpleName();

        // The two subjects are built in the constructor so that getters called before any reader
        // exists return the same instances that readers will later write to.
        PublishSubject<VbusData> primaryDataSubject = PublishSubject.create();
        this.primaryDataSubject = primaryDataSubject;

        PublishSubject<VbusData> secondaryDataSubject = PublishSubject.create();
        this.secondaryDataSubject = secondaryDataSubject;
    }

    public final void setErrorHandler(ConnectionMessageListener errorHandler) {
        this.errorHandler = errorHandler;
    }

    public final void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public final void setVbusVehicle(VbusVehicle vbusVehicle) {
        this.vbusVehicle = vbusVehicle;
    }

    /**
     * Returns the subject typed as Observable, which is the read side consumers subscribe to.
     */
    public final io.reactivex.Observable<VbusData> getPrimaryDataObservable() {
        return primaryDataSubject;
    }

    /**
     * This typed view is the write side handed to each reader. Items a reader passes to onNext
     * reach subscribers of getPrimaryDataObservable.
     */
    private final Observer<VbusData> getPrimaryDataSource() {
        return primaryDataSubject;
    }

    public final io.reactivex.Observable<VbusData> getSecondaryDataObservable() {
        return secondaryDataSubject;
    }

    private final Observer<VbusData> getSecondaryDataSource() {
        return secondaryDataSubject;
    }

    /**
     * Accepts only the six ATRACK and AXIS TIO device types and wraps the given RemoteDevice in an
     * AtrackConnection. Unlike every other reader here, AtrackConnection is also given the device
     * type, so one class serves all six variants.
     */
    public final ConnectionLifecycle createTioDataReader(RemoteDevice peripheral) {
        // If vbusVehicle was never set, this throws NullPointerException. A null device type also
        // throws, because switching on a null enum fails.
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case ATRACK_AK11:
            case ATRACK_AK11_OBDII:
            case ATRACK_AX11:
            case ATRACK_AX11_OBDII:
            case AXIS_AX_ONE:
            case AXIS_AX_ONE_OBDII:
                // These locals copy the current field values, so the connection gets whatever the
                // setters last stored.
                Context appContext = this.appContext;
                VtDevicePreferences devicePreferences = this.devicePreferences;
                IUserSession userSession = this.userSession;
                Handler workerHandler = this.workerHandler;
                VbusVehicle vbusVehicle = this.vbusVehicle;
                String vehicleMgrName = this.managerName;
                Observer<VbusData> primaryDataSource = getPrimaryDataSource();
                Observer<VbusData> secondaryDataSource = getSecondaryDataSource();
                ConnectionMessageListener errorHandler = this.errorHandler;
                VbusVehicle vbusVehicle2 = this.vbusVehicle;
                // The device type is read again from the vehicle rather than reused from the
                // switch. It is the same value that selected this case, unless getVbusDevice
                // returns different values on successive calls.
                EldDeviceType vbusDevice = vbusVehicle2.getVbusDeviceInfo().getVbusDevice();
                return new AtrackConnection(appContext, devicePreferences, userSession, workerHandler, vbusVehicle, vehicleMgrName, peripheral, primaryDataSource, secondaryDataSource, errorHandler, vbusDevice);
            default:
                // The default branch logs first and then throws. For a GENX6 vehicle, for example,
                // the exception message reads "Invalid TIO Data Reader: GENX6", which names the
                // type that reached the wrong creator.
                Log.e(this.logTag, "Incorrect Data Reader Creator Called");
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid TIO Data Reader: ");
                VbusVehicle vbusVehicle3 = this.vbusVehicle;
                sb.append(vbusVehicle3.getVbusDeviceInfo().getVbusDevice().name());
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Maps ten BLE device types onto six reader classes, and each class receives the same
     * BluetoothDevice unchanged. GEOMETRIS is not listed, so it must go through
     * createGeometrisDataReader; here it would throw.
     */
    public final ConnectionLifecycle createBluetoothLeDataReader(BluetoothDevice btDevice) {
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            // ASTUS is the only type routed to BleDataReader.
            case ASTUS:
                return new BleDataReader(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, btDevice, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            // All four AX7B and AX9 BLE variants share VbusBleClient, so a change there affects
            // each of them.
            case ATRACK_AX7B:
            case ATRACK_AX7B_OBDII:
            case ATRACK_AX9_BLE:
            case ATRACK_AX9_BLE_OBDII:
                return new VbusBleClient(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, btDevice, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            case GENX6:
                return new BluetoothLeVbusManager(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, btDevice, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            case IOSIX:
                return new EldBleManager(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, btDevice, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            case XIRGO:
                return new XirgoBleManager(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, btDevice, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            // Both CalAmp BLE models share CalAmpDataReader.
            case CALAMP_LMU_3640:
            case CALAMP_LMU_4230BLE:
                return new CalAmpDataReader(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, btDevice, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            default:
                Log.e(this.logTag, "Incorrect Data Reader Creator Called");
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid BLE  Data Reader: ");
                VbusVehicle vbusVehicle = this.vbusVehicle;
                sb.append(vbusVehicle.getVbusDeviceInfo().getVbusDevice().name());
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Serves Bluetooth classic devices that are read through an already opened stream adapter.
     * Each reader receives that adapter as a StreamConnection rather than as the
     * Bluetooth-specific type.
     */
    public final ConnectionLifecycle createBluetoothClassicDataReader(BluetoothStreamConnection streamAdapter) {
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case ATBS_INTERPRETER:
                return new AtbsInterpreterDataReader(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, (StreamConnection) streamAdapter, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            case ATRACK_AU7:
            case ATRACK_AX9_OBD2:
            case ATRACK_AX9_J1939:
                return new AtrackClassicDataReader(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, (StreamConnection) streamAdapter, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            // CalAmpVbusManager is also what createSerialDataReader builds for CALAMP_SERIAL. That
            // class takes any StreamConnection, so the Bluetooth and serial CalAmp paths differ
            // only in the adapter passed in.
            case CALAMP_LMU_4230BT:
                return new CalAmpVbusManager(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, (StreamConnection) streamAdapter, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            // The four ELM variants, J1708 and J1939 as well as OBD2, all go to Elm327Manager.
            case ELM325_J1708:
            case ELM327_J1939:
            case ELM327_J1939_GREEN:
            case ELM327_OBD2:
                return new Elm327Manager(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, (StreamConnection) streamAdapter, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            default:
                Log.e(this.logTag, "Incorrect Data Reader Creator Called");
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid Bluetooth Classic Data Reader: ");
                VbusVehicle vbusVehicle = this.vbusVehicle;
                sb.append(vbusVehicle.getVbusDeviceInfo().getVbusDevice().name());
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Takes no transport argument. The only accepted type is CALAMP_CMF_MDT, and CalAmpReceiver is
     * built from the shared fields alone.
     */
    public final ConnectionLifecycle createCalAmpDataReader() {
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case CALAMP_CMF_MDT:
                return new CalAmpReceiver(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            default:
                Log.e(this.logTag, "Incorrect Data Reader Creator Called");
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid CalAmp Data Reader: ");
                VbusVehicle vbusVehicle = this.vbusVehicle;
                sb.append(vbusVehicle.getVbusDeviceInfo().getVbusDevice().name());
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * The reader for DIGI_WVA is given a network address instead of a Bluetooth or stream object.
     */
    public final ConnectionLifecycle createDigiDataReader(InetAddress address) {
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case DIGI_WVA:
                return new DigiVehicleDataSource(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, address, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            default:
                Log.e(this.logTag, "Incorrect Data Reader Creator Called");
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid Digi Data Reader: ");
                VbusVehicle vbusVehicle = this.vbusVehicle;
                sb.append(vbusVehicle.getVbusDeviceInfo().getVbusDevice().name());
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * A separate entry point for GEOMETRIS, even though it takes the same BluetoothDevice argument
     * as the BLE method.
     */
    public final ConnectionLifecycle createGeometrisDataReader(BluetoothDevice btDevice) {
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case GEOMETRIS:
                return new GeometrisDataReader(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, btDevice, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            default:
                Log.e(this.logTag, "Incorrect Data Reader Creator Called");
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid Geometris Data Reader: ");
                VbusVehicle vbusVehicle = this.vbusVehicle;
                sb.append(vbusVehicle.getVbusDeviceInfo().getVbusDevice().name());
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * MGNOBDBA, ATLAS and PACIFIC_TRACK all share PtTelemetryManager, which gets no transport
     * argument.
     */
    public final ConnectionLifecycle createPacificTrackDataReader() {
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case MGNOBDBA:
            case ATLAS:
            case PACIFIC_TRACK:
                return new PtTelemetryManager(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            default:
                Log.e(this.logTag, "Incorrect Data Reader Creator Called");
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid PacificTrack Data Reader: ");
                VbusVehicle vbusVehicle = this.vbusVehicle;
                sb.append(vbusVehicle.getVbusDeviceInfo().getVbusDevice().name());
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Both types accepted here take no transport argument, but each gets a different class: AZUGA
     * gets AzugaDataReceiver and TRACKIT gets VbusBroadcastManager.
     */
    public final ConnectionLifecycle createAzugaTrackItDataReader() {
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case AZUGA:
                return new AzugaDataReceiver(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            case TRACKIT:
                return new VbusBroadcastManager(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            default:
                Log.e(this.logTag, "Incorrect Data Reader Creator Called");
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid Serial Data Reader: ");
                VbusVehicle vbusVehicle = this.vbusVehicle;
                sb.append(vbusVehicle.getVbusDeviceInfo().getVbusDevice().name());
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Accepts a stream adapter built on a ParcelFileDescriptor and passes it on as a
     * StreamConnection. CALAMP_SERIAL and GEOTAB are the only accepted types.
     */
    public final ConnectionLifecycle createSerialDataReader(ParcelFileStreamConnection parcelFileDescriptorStreamAdapter) {
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case CALAMP_SERIAL:
                return new CalAmpVbusManager(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, (StreamConnection) parcelFileDescriptorStreamAdapter, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            case GEOTAB:
                return new GeotabReader(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, (StreamConnection) parcelFileDescriptorStreamAdapter, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            default:
                Log.e(this.logTag, "Incorrect Data Reader Creator Called");
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid Serial Data Reader: ");
                VbusVehicle vbusVehicle = this.vbusVehicle;
                sb.append(vbusVehicle.getVbusDeviceInfo().getVbusDevice().name());
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Only the SIMULATOR device type is accepted. Its VbusDataPoller writes into the same two
     * subjects as the hardware readers, so consumers cannot tell the simulated source apart from a
     * real one.
     */
    public final ConnectionLifecycle createSimulatorDataReader() {
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case SIMULATOR:
                return new VbusDataPoller(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            default:
                Log.e(this.logTag, "Incorrect Data Reader Creator Called");
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid Simulator Data Reader: ");
                VbusVehicle vbusVehicle = this.vbusVehicle;
                sb.append(vbusVehicle.getVbusDeviceInfo().getVbusDevice().name());
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * LYTX_SV2 is the only type accepted. Its reader receives the socket-based adapter as a
     * StreamConnection.
     */
    public final ConnectionLifecycle createWifiDataReader(SocketStreamConnection networkStreamAdapter) {
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case LYTX_SV2:
                return new LytxSv2Reader(this.appContext, this.devicePreferences, this.userSession, this.workerHandler, this.vbusVehicle, this.managerName, (StreamConnection) networkStreamAdapter, getPrimaryDataSource(), getSecondaryDataSource(), this.errorHandler);

            default:
                Log.e(this.logTag, "Incorrect Data Reader Creator Called");
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid Wifi Data Reader: ");
                VbusVehicle vbusVehicle = this.vbusVehicle;
                sb.append(vbusVehicle.getVbusDeviceInfo().getVbusDevice().name());
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Stores the worker handler and binds both data streams to its looper.
     */
    public final void setWorkerHandler(Handler workerHandler) {
        // Readers created after this call receive this handler, so this call has to come before
        // any create method. Passing a null handler throws NullPointerException at the getLooper
        // call that follows.
        this.workerHandler = workerHandler;
        getSecondaryDataObservable().subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.from(workerHandler.getLooper()));
        getPrimaryDataObservable().subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.from(workerHandler.getLooper()));
    }
}
