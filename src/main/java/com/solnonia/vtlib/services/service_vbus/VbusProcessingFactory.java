/*
 * Keeps the database, preference, event and sync dependencies that vehicle bus processing needs,
 * so callers supply only the session, connection controller and vehicle. createVbusProcessing
 * passes all eight stored dependencies plus the caller's session into a new VbusProcessing.
 * createVbusCacheProcessing passes only three of them, since VbusCacheProcessing takes its
 * sessions and remaining helpers from the app component itself. Each call builds a fresh object; a
 * VbusCacheProcessing subscribes to the controller's data and registers on EventBus as soon as it
 * is built, so the caller owns it and must call dispose() when done.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.vbus.connection.VbusConnectionController;

public final class VbusProcessingFactory {
    private final AssetProvider assetDbHelper;
    private final DeviceManagerConnectionStatusDbHelper connStatusDbHelper;
    private final VtDevicePreferences devicePrefs;
    private final EldMalfunctionDao eldMalfunctionDbHelper;
    private final EventFactory eventFactory;
    private final IntegrationPointsPublisher integrationPointsPublisher;
    private final SyncHelper syncHelper;
    private final VbusDataProvider vbusDataDbHelper;

    public VbusProcessingFactory(AssetProvider assetDbHelper,
                                 DeviceManagerConnectionStatusDbHelper connStatusDbHelper,
                                 VtDevicePreferences devicePrefs, EldMalfunctionDao eldMalfunctionDbHelper,
                                 EventFactory eventFactory, IntegrationPointsPublisher integrationPointsPublisher,
                                 SyncHelper syncHelper,
                                 VbusDataProvider vbusDataDbHelper) {
        // Each null argument throws at once, so a factory never holds a missing dependency.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(connStatusDbHelper, "connStatusDbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(eldMalfunctionDbHelper, "eldMalfunctionDbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(eventFactory, "eventFactory");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(integrationPointsPublisher, "integrationPointsPublisher");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(syncHelper, "syncHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(vbusDataDbHelper, "vbusDataDbHelper");

        this.assetDbHelper = assetDbHelper;
        this.connStatusDbHelper = connStatusDbHelper;
        this.devicePrefs = devicePrefs;
        this.eldMalfunctionDbHelper = eldMalfunctionDbHelper;
        this.eventFactory = eventFactory;
        this.integrationPointsPublisher = integrationPointsPublisher;
        this.syncHelper = syncHelper;
        this.vbusDataDbHelper = vbusDataDbHelper;
    }

    /**
     * Builds a new VbusProcessing on each call; the stored dependencies are shared between all
     * instances it creates.
     */
    public final VbusProcessing createVbusProcessing(IUserSession userSession, VbusConnectionController vbusManager,
                               VbusVehicle selectedVehicle) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(vbusManager, "vbusManager");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
        // Argument order must match the VbusProcessing constructor, with the session and vehicle
        // placed between the sync helper and the vehicle bus data provider.
        return new VbusProcessing(assetDbHelper, connStatusDbHelper, devicePrefs, eldMalfunctionDbHelper, eventFactory,
                integrationPointsPublisher, syncHelper, userSession, selectedVehicle, vbusDataDbHelper, vbusManager);

    }

    /**
     * The returned object is already live, so callers must dispose it before replacing it for
     * another vehicle.
     */
    public final VbusCacheProcessing createVbusCacheProcessing(VbusConnectionController vbusManager,
                                                               VbusVehicle selectedVehicle) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(vbusManager, "vbusManager");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
        // No session is passed here; the new object reads the foreground and account sessions from
        // the user session manager.
        return new VbusCacheProcessing(assetDbHelper, devicePrefs, eventFactory, vbusManager, selectedVehicle);
    }

};
