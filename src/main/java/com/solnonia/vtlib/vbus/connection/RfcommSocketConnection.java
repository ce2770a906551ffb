/*
 * Opens a blocking RFCOMM socket to a classic Bluetooth device and hands the connected socket to a
 * subclass, whose createConnection turns it into the data reader. All the work happens in
 * startBluetoothConnection: optional debug logging of the adapter state, socket creation and
 * connect, then either installing the reader or, on failure, logging and asking the base class to
 * reset and retry. The default adapter is read once, when the object is built, and is null on
 * hardware without Bluetooth.
 */
package com.solnonia.vtlib.vbus.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.ConnectionLifecycle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;

import java.io.IOException;
import java.util.UUID;

public abstract class RfcommSocketConnection extends BluetoothVehicleConnection {

    private final String logTag = RfcommSocketConnection.class.getSimpleName();

    /**
     * Service UUID the socket is created against; the remote device must offer a service record
     * with it for connect to succeed.
     */
    private final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public RfcommSocketConnection(VbusVehicle selectedVehicle,
                                  IUserSession userSession,
                                  Handler workerHandler,
                                  DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper,
                                  EldMalfunctionDao eldMalfunctionDbHelper,
                                  VtDevicePreferences devicePrefs,
                                  DataReaderFactory dataReaderFactory,
                                  EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs,
                dataReaderFactory, eventFactory);
    }

    @Override
    protected void startBluetoothConnection(BluetoothDevice btDevice) {
        Log.d(logTag, "Starting Bluetooth connection..");

        // With no adapter, a toast is shown but the connect attempt below still runs; any
        // IOException it throws then gets no retry, since the catch also requires an adapter.
        if (getDevicePrefs().isDebugMode() && bluetoothAdapter != null) {
            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            String TAG = logTag;
            StringBuilder builder = new StringBuilder();
            builder.append("startBluetoothConnection  Starting BLuetooth connection btAdapter.getState()=");
            builder.append(bluetoothAdapter.getState());
            ErrorLogger.logMessage$default(errorLogger, TAG, builder.toString(), null, 4, null);
        } else if (bluetoothAdapter == null) {
            Context context = getContext();
            StringBuilder builder2 = new StringBuilder();
            builder2.append("Error: device does not support bluetooth");
            Toast.makeText(context, (CharSequence)builder2.toString(), Toast.LENGTH_LONG).show();
        }

        try {
            BluetoothSocket btSock = btDevice.createRfcommSocketToServiceRecord(sppUuid);
            try {
                // connect blocks until the link is up or has failed.
                btSock.connect();
            } catch (IOException connectError) {
                try {
                    // A socket whose connect failed is closed before the error is rethrown to the
                    // outer catch, so no half-open socket is left behind. A close failure is only
                    // logged, so the original connect error still propagates.
                    btSock.close();
                } catch (IOException closeError) {
                    Log.w(logTag, "Could not close Bluetooth socket.", closeError);
                }
                throw connectError;
            }
            // Reached only after a successful connect; from here the subclass owns the socket.
            setDataReader(createConnection(btSock));

            if (getDevicePrefs().isDebugMode() && bluetoothAdapter != null) {
                ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                String TAG = logTag;
                StringBuilder builder = new StringBuilder();
                builder.append("startBluetoothConnection  Bluetooth connection success btAdapter.getState()=");
                builder.append(bluetoothAdapter.getState());
                ErrorLogger.logMessage$default(errorLogger, TAG, builder.toString(), null, 4, null);
            }

        } catch (IOException e) {
            Log.w(logTag, "Bluetooth connection failed.", e);
            // A disposed connection, or one with no adapter, is only logged and not reset, so
            // teardown is not followed by a new attempt.
            if ((!isDisposed()) && bluetoothAdapter != null) {

                String strMsg = "startBluetoothConnection IOException: "
                                + e.getMessage() + " device="
                                + getSelectedVehicle().getVbusDeviceInfo().getLabel()
                                + " btAdapter.getState()="
                                + bluetoothAdapter.getState();
                if (getDevicePrefs().isDebugMode()) {
                    ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                    String TAG = logTag;
                    ErrorLogger.logMessage$default(errorLogger, TAG, strMsg, null, 4, null);
                }
                // Any retry is left to the base class's resetConnection; this method does not loop
                // on its own.
                resetConnection("Cannot connect to the Bluetooth device. Retrying", true);
            }
        }
    }

    protected abstract ConnectionLifecycle createConnection(BluetoothSocket btSock);
}
