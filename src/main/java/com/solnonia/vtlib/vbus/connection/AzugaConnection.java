/*
 * Links the vehicle-bus device manager to an external black-box app through system broadcasts. On
 * connect it registers a receiver for connection-update intents, then broadcasts a status request.
 * Each update that changes the connected flag, or is the first one seen, either installs a new
 * data reader from the factory or resets the connection. Dispose unregisters the receiver before
 * the base cleanup runs.
 */
package com.solnonia.vtlib.vbus.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;

public final class AzugaConnection extends AbstractVbusDeviceManager {
    public static final Companion Companion = new Companion();
    private final String tag = AzugaConnection.class.getSimpleName();
    private boolean connected;
    /**
     * Starts true so the first update is acted on even when it reports disconnected, which matches
     * the default of connected; without it an initial false report would never trigger a reset.
     */
    private boolean firstStatus = true;
    private final BroadcastReceiver azugaReceiver;

    public AzugaConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
        this.azugaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.azuga.eld.action.CONNECTION_UPDATED".equals(intent.getAction())) {
                    // An intent without this extra counts as disconnected.
                    boolean isBlackBoxConnected = intent.getBooleanExtra("isBlackBoxConnected", false);
                    Log.d(AzugaConnection.this.tag, "Azuga connection status received. Connected: " + isBlackBoxConnected);
                    // Only state changes do work. For example, two true updates in a row create
                    // one reader, not two.
                    if (AzugaConnection.this.connected != isBlackBoxConnected || AzugaConnection.this.firstStatus) {
                        AzugaConnection.this.firstStatus = false;
                        AzugaConnection.this.connected = isBlackBoxConnected;
                        if (AzugaConnection.this.connected) {
                            AzugaConnection.this.setDataReader(dataReaderFactory.createAzugaTrackItDataReader());
                        } else {
                            AzugaConnection.this.resetConnection("Disconnected from Azuga device", true);
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void doConnect() {
        super.doConnect();
        // The receiver is registered before the status request goes out, so an update sent in
        // reply can be caught.
        AppUtils.Companion.registerExportedReceiver(getContext(), this.azugaReceiver, new IntentFilter("com.azuga.eld.action.CONNECTION_UPDATED"));
        getContext().sendBroadcast(new Intent("com.azuga.eld.action.CONNECTION_STATUS"));
    }

    @Override
    public void dispose() {
        try {
            // This throws IllegalArgumentException if the receiver was never registered, for
            // example on dispose without doConnect or a second dispose. The error is logged and
            // the base dispose still runs.
            getContext().unregisterReceiver(this.azugaReceiver);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }
        super.dispose();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
