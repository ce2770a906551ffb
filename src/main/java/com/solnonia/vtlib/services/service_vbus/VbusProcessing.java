package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.vbus.connection.VbusConnectionController;

import io.reactivex.disposables.Disposable;

/**
 * Connects the vehicle bus connection and, while it runs, stores every vehicle data sample,
 * publishes it to integrations and syncs the stored data to the server. The automatic duty events
 * are VbusCacheProcessing's.
 */
public final class VbusProcessing {
    private final IntegrationPointsPublisher integrationPointsPublisher;
    private final SyncHelper syncHelper;
    private final IUserSession userSession;
    private final VbusDataProvider vbusDataDbHelper;
    private final VbusConnectionController vbusManager;
    private final Disposable vbusSubscription;

    public VbusProcessing(AssetProvider assetDbHelper, DeviceManagerConnectionStatusDbHelper connStatusDbHelper,
                          VtDevicePreferences devicePrefs, EldMalfunctionDao eldMalfunctionDbHelper, EventFactory eventFactory,
                          IntegrationPointsPublisher integrationPointsPublisher, SyncHelper syncHelper,
                          IUserSession userSession, VbusVehicle selectedVehicle, VbusDataProvider vbusDataDbHelper,
                          VbusConnectionController vbusManager) {
        this.integrationPointsPublisher = integrationPointsPublisher;
        this.syncHelper = syncHelper;
        this.userSession = userSession;
        this.vbusDataDbHelper = vbusDataDbHelper;
        this.vbusManager = vbusManager;
        // Subscribed before connecting, so the first sample is not missed.
        this.vbusSubscription = vbusManager.getDataObservable().subscribe(this::handleVbusData);
        vbusManager.connect2();
    }

    private void handleVbusData(VbusData data) {
        vbusDataDbHelper.insert(data);
        Double speed = data.getWheelBasedSpeed();
        integrationPointsPublisher.sendVbusDataUpdate(data, speed == null ? null : speed > 0.0);
        syncHelper.startVbusDataSync(RequestType.INCREMENTAL_SYNC, userSession);
    }

    /** Stops storing data and closes the connection. */
    public final void dispose() {
        vbusSubscription.dispose();
        vbusManager.close2();
    }
}
