/*
 * Supplies an IntegrationPointsDvirHelper built from a DvirFormDbHelper, a DvirManager and an
 * AssetManager. Each get() resolves the three Providers in that order and passes the instances
 * through provideIntegrationPointsDvirHelper to AppModule.provideIntegrationPointsDvirHelper. A
 * null result is turned into a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.hos_integration.util.IntegrationPointsDvirHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DvirManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DvirHelperFactory implements Factory {

    private final Provider<DvirFormDbHelper> databaseProvider;
    private final Provider<DvirManager> driverUtilsProvider;
    private final Provider<AssetManager> sessionStoreProvider;

    public DvirHelperFactory(
            Provider<DvirFormDbHelper> databaseProvider,
            Provider<DvirManager> driverUtilsProvider,
            Provider<AssetManager> sessionStoreProvider) {
        this.databaseProvider = databaseProvider;
        this.driverUtilsProvider = driverUtilsProvider;
        this.sessionStoreProvider = sessionStoreProvider;
    }

    @Override
    public IntegrationPointsDvirHelper get() {
        // All three Providers are called on every get(), and nothing is cached here. Whether
        // instances are shared between calls depends on the Providers and on AppModule.
        return provideIntegrationPointsDvirHelper(
                databaseProvider.get(),
                driverUtilsProvider.get(),
                sessionStoreProvider.get());
    }

    public static DvirHelperFactory create(
            Provider<DvirFormDbHelper> databaseProvider,
            Provider<DvirManager> driverUtilsProvider,
            Provider<AssetManager> sessionStoreProvider) {
        // Same parameter order as the constructor; returns a new factory per call.
        return new DvirHelperFactory(databaseProvider, driverUtilsProvider, sessionStoreProvider);
    }

    /**
     * Throws NullPointerException if AppModule.provideIntegrationPointsDvirHelper returns null.
     */
    public static IntegrationPointsDvirHelper provideIntegrationPointsDvirHelper(
            DvirFormDbHelper database,
            DvirManager driverUtils,
            AssetManager sessionStore) {
        return Preconditions.checkNotNull(AppModule.provideIntegrationPointsDvirHelper(database, driverUtils, sessionStore), "Cannot return null from a non-@Nullable @Provides method");
    }

}
