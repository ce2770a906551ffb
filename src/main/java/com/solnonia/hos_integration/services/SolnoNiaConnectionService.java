/*
 * A started service that handles only the connect action. It checks the vehicle name and IP
 * extras, writes the device type and IP onto the vehicle, saves it, starts the vehicle bus, and
 * answers the caller by broadcast with the request code. On a failed check it answers with an
 * error code and stops itself. On success it keeps running, and onDestroy stops the bus when any
 * session is logged in.
 */
package com.solnonia.hos_integration.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos_integration.receivers.AbstractReceiver;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;

/**
 * Connects the vehicle named in WVA_VEHICLE_NAME to the Digi WVA at WVA_IP (HOS_WVA_CONNECT) and
 * keeps the vehicle bus running until it is stopped (HOS_WVA_DISCONNECT stops this service).
 */
public class SolnoNiaConnectionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.solnonia.intent.action.HOS_WVA_CONNECT".equals(intent.getAction())) {
            connect(intent);
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // this intent, so the bus started here is not brought back automatically.
        return START_NOT_STICKY;
    }

    private void connect(Intent intent) {
        // -1 when the caller gave no request code; the code is echoed in every answer so the
        // caller can match it.
        int requestCode = intent.getIntExtra("REQUEST_CODE", -1);
        String action = intent.getAction();
        AppComponent appComponent = ((VtApplication) getApplication()).getAppComponent();
        String vehicleName = intent.getStringExtra("WVA_VEHICLE_NAME");
        // A missing name and a name with no Vehicle asset both answer error 72.
        IAsset vehicle = vehicleName == null ? null
                : appComponent.getAssetManager().findAssetByNameAndType(vehicleName, AssetType.Vehicle);
        if (vehicle == null) {
            AbstractReceiver.Companion.broadcastResult(this, requestCode, action, 72, "Unknown vehicle name");
            stopSelf();
            return;
        }
        String ip = intent.getStringExtra("WVA_IP");
        // Only the absence of WVA_IP is checked; error 71 is sent without trying the address.
        if (ip == null) {
            AbstractReceiver.Companion.broadcastResult(this, requestCode, action, 71, "Device not reachable");
            stopSelf();
            return;
        }
        // the device type and its network address, as the vehicle's own ELD settings would hold them
        vehicle.setEldDevice("DIGI_WVA");
        vehicle.setEldMacAddress(ip);
        // The device settings are saved before startVbus is called with the same vehicle.
        appComponent.getAssetManager().updateAsset(vehicle);
        appComponent.getAppUtils().startVbus(vehicle, true, false);
        AbstractReceiver.Companion.broadcastSuccess(this, requestCode, action);
    }

    @Override
    public void onDestroy() {
        UserSessionManager appState = ((VtApplication) getApplication()).getAppComponent().getUserSessionManager();
        // The bus is stopped for the background session, and only when at least one session is
        // logged in.
        if (!appState.getLoggedInSessions().isEmpty()) {
            ((VtApplication) getApplication()).getAppComponent().getAppUtils().stopVbusService(false, appState.getBackgroundSession());
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
