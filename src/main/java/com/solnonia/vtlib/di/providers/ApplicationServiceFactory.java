/*
 * Builds a ConnectionStatusWatcher for Dagger by reading seven providers and passing their values
 * to ServiceModule.provideConnectionStatusWatcher in this order: Context, AccountPropertyReader,
 * VtDevicePreferences, DriverStatusSender, SharedPreferences, IUserSession and Handler. The
 * instance path runs get(), then provideApplicationService(), then the static proxy, and it
 * queries every provider again on each call. Callers that already hold the seven values can call
 * the static proxy directly and skip the providers. If the module returns null, the call fails
 * with a NullPointerException, so the graph never receives a null value.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.services.driverstatus.ConnectionStatusWatcher;
import com.solnonia.vtlib.util.AccountPropertyReader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.ApplicationServiceFactory
 **/

public final class ApplicationServiceFactory implements Factory {
    /**
     * This holds the Context that goes in as the first module argument. Every provider field is
     * matched to the module's parameters by position, not by its name.
     */
    private final Provider<Context> dataProvider;

    private final Provider<AccountPropertyReader> recordProvider;

    private final Provider<VtDevicePreferences> sessionProvider;

    private final Provider<DriverStatusSender> clockProvider;

    private final Provider<SharedPreferences> utilsProvider;

    private final Provider<IUserSession> locationProvider;
    private final Provider<Handler> handlerProvider;

    /**
     * Factory is used here as a raw type, so the result is declared as Object and callers have to
     * cast it to ConnectionStatusWatcher.
     */
    @Override
    public Object get() {
        return provideApplicationService();
    }

    public ApplicationServiceFactory(Provider<Context> dataProvider, Provider<AccountPropertyReader> recordProvider, Provider<VtDevicePreferences> sessionProvider, Provider<DriverStatusSender> clockProvider, Provider<SharedPreferences> utilsProvider, Provider<IUserSession> locationProvider, Provider<Handler> handlerProvider) {
        this.dataProvider = dataProvider;
        this.recordProvider = recordProvider;
        this.sessionProvider = sessionProvider;
        this.clockProvider = clockProvider;
        this.utilsProvider = utilsProvider;
        this.locationProvider = locationProvider;
        this.handlerProvider = handlerProvider;
    }


    public ConnectionStatusWatcher provideApplicationService() {
        // Java evaluates arguments left to right, so the providers are queried in field order. All
        // seven are queried again on every call, and nothing is cached in this class.
        return proxyProvideApplicationService(dataProvider.get(), recordProvider.get(), sessionProvider.get(), clockProvider.get(), utilsProvider.get(), locationProvider.get(), handlerProvider.get());
    }


    public static ApplicationServiceFactory create(Provider<Context> dataProvider, Provider<AccountPropertyReader> recordProvider, Provider<VtDevicePreferences> sessionProvider, Provider<DriverStatusSender> clockProvider, Provider<SharedPreferences> utilsProvider, Provider<IUserSession> locationProvider, Provider<Handler> handlerProvider) {
        return new ApplicationServiceFactory(dataProvider, recordProvider, sessionProvider, clockProvider, utilsProvider, locationProvider, handlerProvider);
    }


    /**
     * Preconditions.checkNotNull throws a NullPointerException carrying the given message when the
     * module returns null; otherwise it returns the module's value unchanged.
     */
    public static ConnectionStatusWatcher proxyProvideApplicationService(Context data, AccountPropertyReader record, VtDevicePreferences session, DriverStatusSender clock, SharedPreferences utils, IUserSession locationProvider, Handler handler) {
        return Preconditions.checkNotNull(ServiceModule.provideConnectionStatusWatcher(data, record, session, clock, utils, locationProvider, handler), "Cannot return null from a non-@Nullable @Provides method");
    }
}
