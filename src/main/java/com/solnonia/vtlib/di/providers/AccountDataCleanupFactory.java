/*
 * Supplies the AppWorkerFactory returned by AppModule.provideAccountDataCleanup. It stores
 * thirteen providers of DAOs and database helpers. get() resolves them in order and passes them
 * through the static provideAccountDataCleanup, which rejects a null result. Factory is
 * implemented raw, yet get() still declares AppWorkerFactory as its return type. create() only
 * wraps the constructor, and the static method also works on its own with instances already in
 * hand. Nothing is cached, so each get() calls AppModule again.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dvir.DvirDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.work.workers.AppWorkerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for AppWorkerFactory; its thirteen providers match provideAccountDataCleanup parameter for
 * parameter.
 */
public final class AccountDataCleanupFactory implements Factory {

    /**
     * Field names do not follow the types they hold; only position ties each to the module's
     * parameters, from this AccountHelper first to the WorkOrderProvider last.
     */
    private final Provider<AccountHelper> authManagerProvider;
    /**
     * Passed second, as the config parameter of provideAccountDataCleanup.
     */
    private final Provider<DeviceManagerConnectionStatusDbHelper> configProvider;
    /**
     * Passed third, as the hos parameter.
     */
    private final Provider<DriverCalcDbHelper> hosProvider;
    /**
     * Passed fourth, as shipment; vehicleProvider below is passed fifth, as vehicle.
     */
    private final Provider<DriverDailyProvider> shipmentProvider;
    private final Provider<DriverDailyDocumentProvider> vehicleProvider;
    /**
     * Passed sixth, as logEvent.
     */
    private final Provider<DriverHistoryProvider> logEventProvider;
    /**
     * Passed seventh, as eventLog; databaseProvider below is passed eighth, as database.
     */
    private final Provider<DvirDbHelper> eventLogProvider;
    private final Provider<DvirFormDbHelper> databaseProvider;
    /**
     * Passed ninth, as message.
     */
    private final Provider<EldMalfunctionDao> messageProvider;
    /**
     * Passed tenth, as trip.
     */
    private final Provider<RequestMetricMapper> tripProvider;
    /**
     * Passed eleventh, as route.
     */
    private final Provider<UserPreferenceProvider> routeProvider;
    /**
     * Passed twelfth, as sync.
     */
    private final Provider<VbusDataProvider> syncProvider;
    private final Provider<WorkOrderProvider> notificationProvider;

    /**
     * Stores the providers without null checks; a null one throws a NullPointerException only when
     * get() reaches it, after every earlier provider has already been resolved.
     */
    public AccountDataCleanupFactory(
            Provider<AccountHelper> authManagerProvider,
            Provider<DeviceManagerConnectionStatusDbHelper> configProvider,
            Provider<DriverCalcDbHelper> hosProvider,
            Provider<DriverDailyProvider> shipmentProvider,
            Provider<DriverDailyDocumentProvider> vehicleProvider,
            Provider<DriverHistoryProvider> logEventProvider,
            Provider<DvirDbHelper> eventLogProvider,
            Provider<DvirFormDbHelper> databaseProvider,
            Provider<EldMalfunctionDao> messageProvider,
            Provider<RequestMetricMapper> tripProvider,
            Provider<UserPreferenceProvider> routeProvider,
            Provider<VbusDataProvider> syncProvider,
            Provider<WorkOrderProvider> notificationProvider) {
        // All thirteen Provider types differ, so assigning a provider to the wrong field fails to
        // compile.
        this.authManagerProvider = authManagerProvider;
        this.configProvider = configProvider;
        this.hosProvider = hosProvider;
        this.shipmentProvider = shipmentProvider;
        this.vehicleProvider = vehicleProvider;
        this.logEventProvider = logEventProvider;
        this.eventLogProvider = eventLogProvider;
        this.databaseProvider = databaseProvider;
        this.messageProvider = messageProvider;
        this.tripProvider = tripProvider;
        this.routeProvider = routeProvider;
        this.syncProvider = syncProvider;
        // With every field final and set here, a factory's providers never change afterwards.
        this.notificationProvider = notificationProvider;
    }

    /**
     * All thirteen DAO and helper providers are resolved eagerly, in field order, on each call, so
     * creating the worker factory obtains every dependency at that point.
     */
    @Override
    public AppWorkerFactory get() {
        // The argument order must stay aligned with provideSyncWorker; the compiler will not catch
        // a swap between two parameters of the same type.
        return provideAccountDataCleanup(
                authManagerProvider.get(),
                configProvider.get(),
                hosProvider.get(),
                shipmentProvider.get(),
                vehicleProvider.get(),
                logEventProvider.get(),
                eventLogProvider.get(),
                databaseProvider.get(),
                messageProvider.get(),
                tripProvider.get(),
                routeProvider.get(),
                syncProvider.get(),
                notificationProvider.get());
    }

    /**
     * Same parameters and order as the constructor; nothing is resolved until get().
     */
    public static AccountDataCleanupFactory create(
            Provider<AccountHelper> authManagerProvider,
            Provider<DeviceManagerConnectionStatusDbHelper> configProvider,
            Provider<DriverCalcDbHelper> hosProvider,
            Provider<DriverDailyProvider> shipmentProvider,
            Provider<DriverDailyDocumentProvider> vehicleProvider,
            Provider<DriverHistoryProvider> logEventProvider,
            Provider<DvirDbHelper> eventLogProvider,
            Provider<DvirFormDbHelper> databaseProvider,
            Provider<EldMalfunctionDao> messageProvider,
            Provider<RequestMetricMapper> tripProvider,
            Provider<UserPreferenceProvider> routeProvider,
            Provider<VbusDataProvider> syncProvider,
            Provider<WorkOrderProvider> notificationProvider) {
        // Each call returns a new factory; factories built from the same providers share only
        // those providers.
        return new AccountDataCleanupFactory(
                authManagerProvider,
                configProvider,
                hosProvider,
                shipmentProvider,
                vehicleProvider,
                logEventProvider,
                eventLogProvider,
                databaseProvider,
                messageProvider,
                tripProvider,
                routeProvider,
                syncProvider,
                notificationProvider);
    }

    /**
     * The static path lets callers who already hold the thirteen instances build the worker
     * factory directly, bypassing the providers.
     */
    public static AppWorkerFactory provideAccountDataCleanup(
            AccountHelper authManager,
            DeviceManagerConnectionStatusDbHelper config,
            DriverCalcDbHelper hos,
            DriverDailyProvider shipment,
            DriverDailyDocumentProvider vehicle,
            DriverHistoryProvider logEvent,
            DvirDbHelper eventLog,
            DvirFormDbHelper database,
            EldMalfunctionDao message,
            RequestMetricMapper trip,
            UserPreferenceProvider route,
            VbusDataProvider sync,
            WorkOrderProvider notification) {
        // Throws NullPointerException with the Dagger message if provideAccountDataCleanup returns
        // null.
        return Preconditions.checkNotNull(
                AppModule.provideAccountDataCleanup(
                        authManager,
                        config,
                        hos,
                        shipment,
                        vehicle,
                        logEvent,
                        eventLog,
                        database,
                        message,
                        trip,
                        route,
                        sync,
                        notification),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
