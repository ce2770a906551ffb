/*
 * Connects to a BLE device through the wqlib library by building a data reader from the factory
 * for the chosen BluetoothDevice. Above API 19 the reader is created and installed at once. On API
 * 19 and below the device is remembered and an LE scan runs; each result is checked on the worker
 * handler, and the first one with a matching address stops the scan and installs the reader. The
 * constructor initializes the wqlib singletons with the context. dispose stops any scan and
 * destroys the service after the parent has disposed.
 */
package com.solnonia.vtlib.vbus.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.util.BluetoothUtils;
import com.solnonia.vtlib.vbus.ble.ConnectionLifecycle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;

public final class BleSmartConnection extends BluetoothVehicleConnection {
    /**
     * Set only on the scan path; every scan result is compared with its address.
     */
    private BluetoothDevice deviceToConnect;
    /**
     * Holds the most recently created reader, the same instance passed to setDataReader.
     */
    private ConnectionLifecycle geometrisBleSmartDataReader;
    private final String tag = BleSmartConnection.class.getSimpleName();
    /**
     * The same instance has to go to both startLeScan and stopLeScan, because a scan is stopped by
     * naming the callback that started it.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback;

    public BleSmartConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
        this.scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public final void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                // Posting moves the state checks and the reader creation onto the worker handler's
                // thread.
                workerHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Results that arrive once a connection exists, or after dispose, only
                        // stop the scan again and never create a second reader.
                        if (BleSmartConnection.this.isConnected() || BleSmartConnection.this.isDisposed()) {
                            BleSmartConnection.this.stopScanning();
                            return;
                        }
                        // Matching is by address alone. Other advertising devices are ignored and
                        // scanning continues until the wanted one appears.
                        if (TextUtils.equals(device.getAddress(), BleSmartConnection.this.deviceToConnect.getAddress())) {
                            BleSmartConnection.this.stopScanning();
                            BleSmartConnection.this.geometrisBleSmartDataReader = dataReaderFactory.createGeometrisDataReader(BleSmartConnection.this.deviceToConnect);
                            BleSmartConnection.this.setDataReader(BleSmartConnection.this.geometrisBleSmartDataReader);
                        }
                    }
                });
            }
        };
        // Both singletons are initialized with the context before any reader can be created on
        // either connection path.
        com.geometris.wqlib.Wqa.getInstance().initialize(getContext());
        com.geometris.wqlib.WherequbeService.getInstance().initialize(getContext());
    }

    @Override
    protected void startBluetoothConnection(BluetoothDevice btDevice) {
        // In debug mode only, the adapter state is logged as each connection attempt starts.
        if (getDevicePrefs().isDebugMode()) {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            String TAG = this.tag;
            ErrorLogger.logMessage$default(errorLogger, TAG, "startBluetoothConnection starting btAdapter.getState()=" + defaultAdapter.getState(), null, 4, null);
        }
        // On API 19 and below the device is found by an LE scan before connecting
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            this.deviceToConnect = btDevice;
            startScanning();
            return;
        }
        // On newer API levels there is no scan; the reader is built straight from the given
        // device.
        this.geometrisBleSmartDataReader = getDataReaderFactory().createGeometrisDataReader(btDevice);
        ConnectionLifecycle connectionLifecycle = this.geometrisBleSmartDataReader;
        setDataReader(connectionLifecycle);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Stopping here and checking isDisposed in the callback together keep a late scan result
        // from installing a reader.
        stopScanning();
        com.geometris.wqlib.WherequbeService.getInstance().destroy(getContext());
    }

    private final void startScanning() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without LE support a long toast is shown and no scan starts, so this path never produces
        // a reader.
        if (!BluetoothUtils.DeviceCapabilities.isLeSupported(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.error_bluetooth_not_supported) + " LE", Toast.LENGTH_LONG).show();
        } else if (defaultAdapter != null && defaultAdapter.isEnabled()) {
            // If the adapter is missing or disabled, nothing happens and no error is reported.
            defaultAdapter.startLeScan(this.scanCallback);
        }
    }

    private final void stopScanning() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, so the null check is
        // needed before stopping.
        if (defaultAdapter != null) {
            defaultAdapter.stopLeScan(this.scanCallback);
        }
    }
}
