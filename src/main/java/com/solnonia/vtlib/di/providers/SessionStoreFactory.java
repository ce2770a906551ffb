/*
 * Supplies an AssetManager from an AssetProvider, a DvirFormDbHelper, an EventFactory, a
 * SyncHelper and a DriverDailyManager Provider. Each get() resolves the first four Providers and
 * passes the fifth on unresolved. The DriverDailyManager is therefore obtained only when code
 * receiving that Provider calls get() on it. The static provideAssetManager forwards all five
 * unchanged to AppModule and null-checks the result.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DriverDailyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SessionStoreFactory implements Factory {

    private final Provider<AssetProvider> dvirProvider;
    private final Provider<DvirFormDbHelper> databaseProvider;
    private final Provider<EventFactory> reportProvider;
    private final Provider<SyncHelper> eventBusProvider;
    /**
     * This Provider is never called in this class, so creating an AssetManager through get() does
     * not itself require a DriverDailyManager instance.
     */
    private final Provider<DriverDailyManager> deviceInfoProvider;

    public SessionStoreFactory(
            Provider<AssetProvider> dvirProvider,
            Provider<DvirFormDbHelper> databaseProvider,
            Provider<EventFactory> reportProvider,
            Provider<SyncHelper> eventBusProvider,
            Provider<DriverDailyManager> deviceInfoProvider) {
        this.dvirProvider = dvirProvider;
        this.databaseProvider = databaseProvider;
        this.reportProvider = reportProvider;
        this.eventBusProvider = eventBusProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public AssetManager get() {
        // The first four arguments are resolved instances. The last is the Provider field itself,
        // as the Provider<DriverDailyManager> parameter of provideAssetManager requires.
        return provideAssetManager(
                dvirProvider.get(),
                databaseProvider.get(),
                reportProvider.get(),
                eventBusProvider.get(),
                deviceInfoProvider);
    }

    public static SessionStoreFactory create(
            Provider<AssetProvider> dvirProvider,
            Provider<DvirFormDbHelper> databaseProvider,
            Provider<EventFactory> reportProvider,
            Provider<SyncHelper> eventBusProvider,
            Provider<DriverDailyManager> deviceInfoProvider) {
        // Argument order mirrors the constructor; a new factory is returned per call.
        return new SessionStoreFactory(dvirProvider, databaseProvider, reportProvider, eventBusProvider, deviceInfoProvider);
    }

    /**
     * The deviceInfo parameter is a Provider, unlike the other parameters; keep it that way to
     * match provideAssetManager.
     */
    public static AssetManager provideAssetManager(
            AssetProvider car,
            DvirFormDbHelper database,
            EventFactory equipment,
            SyncHelper eventBus,
            Provider<DriverDailyManager> deviceInfo) {
        // A null result from provideAssetManager fails fast with NullPointerException.
        return Preconditions.checkNotNull(AppModule.provideAssetManager(car, database, equipment, eventBus, deviceInfo), "Cannot return null from a non-@Nullable @Provides method");
    }

}
