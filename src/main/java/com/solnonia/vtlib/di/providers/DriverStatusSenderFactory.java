/*
 * Builds DriverStatusSender instances for dependency injection by holding nine javax.inject
 * providers and, on demand, resolving them and passing the results to ApiModule.syncService. The
 * constructor and the static create only store the providers. get resolves all nine in declaration
 * order and hands them to the static provideService, which calls the module method and rejects a
 * null result through Dagger's Preconditions. The factory keeps nothing between calls except the
 * provider references, so whether anything is reused depends on the providers themselves.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.api.DriverStatusApi;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverStatusDbHelper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.NetworkStatusChecker;

import dagger.internal.Preconditions;

/**
 * Dagger factory for the DriverStatusSender built by ApiModule.syncService. Field names do not
 * match their types (clock holds an AccountPropertyReader, settings a NetworkStatusChecker), so
 * wire by type and position, not by name.
 */
public final class DriverStatusSenderFactory implements dagger.internal.Factory<DriverStatusSender> {
    /**
     * Nine providers, one for each ApiModule.syncService argument, held unresolved; their
     * declaration order matches the argument order used in get() and provideService.
     */
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<AccountPropertyReader> clock;
    private final javax.inject.Provider<DriverStatusApi> logbook;
    private final javax.inject.Provider<VtDevicePreferences> preferences;
    private final javax.inject.Provider<AssetProvider> eventProvider;
    private final javax.inject.Provider<NetworkStatusChecker> settings;
    private final javax.inject.Provider<DriverStatusDbHelper> driverProvider;
    private final javax.inject.Provider<UserDbHelper> vehicleProvider;
    /**
     * Last argument to syncService; like the others it is queried only inside get(), never by the
     * constructor or create.
     */
    private final javax.inject.Provider<IntegrationPointsPublisher> publisher;

    /**
     * Stores the providers and calls none of them, so building the factory cannot fail because a
     * dependency is unavailable; such a failure surfaces on the first get().
     */
    public DriverStatusSenderFactory(javax.inject.Provider<Context> context, javax.inject.Provider<AccountPropertyReader> clock, javax.inject.Provider<DriverStatusApi> logbook, javax.inject.Provider<VtDevicePreferences> preferences, javax.inject.Provider<AssetProvider> eventProvider, javax.inject.Provider<NetworkStatusChecker> settings, javax.inject.Provider<DriverStatusDbHelper> driverProvider, javax.inject.Provider<UserDbHelper> vehicleProvider, javax.inject.Provider<IntegrationPointsPublisher> publisher) {
        this.context = context;
        this.clock = clock;
        this.logbook = logbook;
        this.preferences = preferences;
        this.eventProvider = eventProvider;
        this.settings = settings;
        this.driverProvider = driverProvider;
        this.vehicleProvider = vehicleProvider;
        this.publisher = publisher;
    }

    /**
     * Trace: two get() calls mean two calls to each of the nine providers and two calls to
     * ApiModule.syncService, so the caller receives two senders unless syncService or the
     * providers hand back shared objects.
     */
    @Override
    public DriverStatusSender get() {
        // Each get() asks every provider afresh, so unscoped dependencies are rebuilt on every
        // call; the argument order must match provideService exactly.
        return provideService(this.context.get(), this.clock.get(), this.logbook.get(), this.preferences.get(), this.eventProvider.get(), this.settings.get(), this.driverProvider.get(), this.vehicleProvider.get(), this.publisher.get());
    }

    /**
     * Static entry point used by generated components; returns a new factory each call, holding
     * the providers without resolving them.
     */
    public static DriverStatusSenderFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<AccountPropertyReader> clock, javax.inject.Provider<DriverStatusApi> logbook, javax.inject.Provider<VtDevicePreferences> preferences, javax.inject.Provider<AssetProvider> eventProvider, javax.inject.Provider<NetworkStatusChecker> settings, javax.inject.Provider<DriverStatusDbHelper> driverProvider, javax.inject.Provider<UserDbHelper> vehicleProvider, javax.inject.Provider<IntegrationPointsPublisher> publisher) {
        return new DriverStatusSenderFactory(context, clock, logbook, preferences, eventProvider, settings, driverProvider, vehicleProvider, publisher);
    }

    /**
     * Static, so a caller already holding resolved instances can build a sender without any
     * factory; get() is just this method fed from the provider fields.
     */
    public static DriverStatusSender provideService(Context context, AccountPropertyReader clock, DriverStatusApi logbook, VtDevicePreferences preferences, AssetProvider eventProvider, NetworkStatusChecker settings, DriverStatusDbHelper driverProvider, UserDbHelper vehicleProvider, IntegrationPointsPublisher publisher) {
        // A null from ApiModule.syncService fails here with a NullPointerException carrying this
        // message, since the binding is not @Nullable.
        return Preconditions.checkNotNull(ApiModule.syncService(context, clock, logbook, preferences, eventProvider, settings, driverProvider, vehicleProvider, publisher), "Cannot return null from a non-@Nullable @Provides method");
    }
}
