/*
 * Follows an LMU unit's connection state through system broadcasts. doConnect registers a receiver
 * for connect-status broadcasts and then sends a status request. Each received intent is unpacked
 * into a parcelable extra, and only CmfConnectionStatus values are acted on. A change in state, or
 * the first status, posts creation of a reader onto the worker handler when connected, or calls
 * resetConnection when disconnected. dispose unregisters the receiver before the parent disposes.
 */
package com.solnonia.vtlib.vbus.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.calamp.mdt.cmfapi.CmfConnectionStatus;
import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;

public final class LmuConnection extends AbstractVbusDeviceManager {
    private final String tag = LmuConnection.class.getSimpleName();
    private boolean connected;
    /**
     * Makes the first status count even when it reports disconnected, which matches the default of
     * connected.
     */
    private boolean firstStatus = true;
    private final BroadcastReceiver lmuReceiver;

    public LmuConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
        this.lmuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent rxIntent) {
                Parcelable parcelable = null;
                try {
                    // An extra that cannot be unparcelled throws BadParcelableException;
                    // parcelable then stays null and the intent is ignored.
                    parcelable = rxIntent.getParcelableExtra("com.calamp.mdt.cmf.extra.DATA_NAME");
                } catch (BadParcelableException e) {
                    Log.i(LmuConnection.this.tag, "encountered a bad parcel. unknown msg type.");
                }
                // Intents whose extra holds some other type, or no extra at all, fail this test
                // and are dropped without touching state.
                if (parcelable instanceof CmfConnectionStatus) {
                    CmfConnectionStatus cmfConnectionStatus = (CmfConnectionStatus) parcelable;
                    Log.d(LmuConnection.this.tag, "LMU connection status received.");
                    boolean isConnected = LmuConnection.this.connected;
                    // An unchanged report after the first one returns early; for example, true,
                    // true creates only one reader.
                    if (cmfConnectionStatus != null && isConnected == cmfConnectionStatus.isConnectedToLmu() && !LmuConnection.this.firstStatus) {
                        return;
                    }
                    LmuConnection.this.firstStatus = false;
                    LmuConnection.this.connected = cmfConnectionStatus != null ? cmfConnectionStatus.isConnectedToLmu() : false;
                    if (LmuConnection.this.connected) {
                        // Reader creation is posted to the worker handler's thread instead of
                        // running on the thread that delivers broadcasts; the disconnect branch
                        // calls resetConnection directly.
                        workerHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                LmuConnection.this.setDataReader(dataReaderFactory.createCalAmpDataReader());
                            }
                        });
                    } else {
                        LmuConnection.this.resetConnection("Disconnected from LMU4230", true);
                    }
                }
            }
        };
    }

    @Override
    protected void doConnect() {
        super.doConnect();
        getContext().registerReceiver(this.lmuReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_CONNECT_STATUS"));
        // The receiver is registered before the request is sent so that the reply is not missed.
        getContext().sendBroadcast(new Intent("com.calamp.mdt.cmf.action.REQUEST_LMU_CONNECT_STATUS"));
    }

    @Override
    public void dispose() {
        try {
            // unregisterReceiver throws IllegalArgumentException if doConnect never registered the
            // receiver. The exception is logged so that super.dispose still runs.
            getContext().unregisterReceiver(this.lmuReceiver);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }
        super.dispose();
    }
}
