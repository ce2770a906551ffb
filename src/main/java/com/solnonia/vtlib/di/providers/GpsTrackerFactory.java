package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.gps.GpsTracker;
import com.solnonia.vtlib.util.VbusStateHandler;
import com.solnonia.hos.exemptions.ShortHaulChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.GpsTrackerFactory
 **/

//GpsTracker
public final class GpsTrackerFactory implements Factory {
    /**
     * Eleven providers whose names do not match their types (for example the LocationManager is
     * held in sharedPreferencesProvider); only their order, which tracks
     * ServiceModule.provideGpsTracker, determines the wiring.
     */
    private final Provider<UserSessionManager> dataProvider;

    private final Provider<Context> recordProvider;

    private final Provider<Handler> sessionProvider;

    private final Provider<IUserSession> clockProvider;

    private final Provider<EldMalfunctionDao> utilsProvider;

    private final Provider<EventFactory> locationProvider;

    private final Provider<VtDevicePreferences> locationDataProvider;

    private final Provider<SharedPreferences> preferencesProvider;

    /**
     * Despite the name, this supplies the LocationManager passed ninth to the module.
     */
    private final Provider<LocationManager> sharedPreferencesProvider;

    private final Provider<VbusStateHandler> managerProvider;
    /**
     * Last argument; the ShortHaulChecker comes from the hos exemptions package rather than vtlib.
     */
    private final Provider<ShortHaulChecker> utilProvider;

    @Override
    public Object get() {
        // Builds a new GpsTracker on every call; the factory itself keeps no instance.
        return provideGpsTracker();
    }

    public GpsTrackerFactory(Provider<UserSessionManager> dataProvider, Provider<Context> recordProvider, Provider<Handler> sessionProvider, Provider<IUserSession> clockProvider, Provider<EldMalfunctionDao> utilsProvider, Provider<EventFactory> locationProvider, Provider<VtDevicePreferences> locationDataProvider, Provider<SharedPreferences> preferencesProvider, Provider<LocationManager> sharedPreferencesProvider, Provider<VbusStateHandler> managerProvider, Provider<ShortHaulChecker> utilProvider) {
        this.dataProvider = dataProvider;
        this.recordProvider = recordProvider;
        this.sessionProvider = sessionProvider;
        this.clockProvider = clockProvider;
        this.utilsProvider = utilsProvider;
        this.locationProvider = locationProvider;
        this.locationDataProvider = locationDataProvider;
        this.preferencesProvider = preferencesProvider;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.managerProvider = managerProvider;
        this.utilProvider = utilProvider;
    }


    public GpsTracker provideGpsTracker() {
        // All eleven dependencies are resolved in field order; a failure in any one aborts
        // construction.
        return proxyProvideGpsTracker(dataProvider.get(), recordProvider.get(), sessionProvider.get(), clockProvider.get(), utilsProvider.get(), locationProvider.get(), locationDataProvider.get(), preferencesProvider.get(), sharedPreferencesProvider.get(), managerProvider.get(), utilProvider.get());
    }


    public static GpsTrackerFactory create(Provider<UserSessionManager> dataProvider, Provider<Context> recordProvider, Provider<Handler> sessionProvider, Provider<IUserSession> clockProvider, Provider<EldMalfunctionDao> utilsProvider, Provider<EventFactory> locationProvider, Provider<VtDevicePreferences> locationDataProvider, Provider<SharedPreferences> preferencesProvider, Provider<LocationManager> sharedPreferencesProvider, Provider<VbusStateHandler> managerProvider, Provider<ShortHaulChecker> utilProvider) {
        return new GpsTrackerFactory(dataProvider, recordProvider, sessionProvider, clockProvider, utilsProvider, locationProvider, locationDataProvider, preferencesProvider, sharedPreferencesProvider, managerProvider, utilProvider);
    }


    /**
     * Parameter names repeat the positional field names, not their meaning; a null from the module
     * throws NullPointerException.
     */
    public static GpsTracker proxyProvideGpsTracker(UserSessionManager data, Context record, Handler session, IUserSession clock, EldMalfunctionDao utils, EventFactory locationProvider, VtDevicePreferences locationData, SharedPreferences preferences, LocationManager sharedPreferences, VbusStateHandler manager, ShortHaulChecker util) {
        return Preconditions.checkNotNull(ServiceModule.provideGpsTracker(data, record, session, clock, utils, locationProvider, locationData, preferences, sharedPreferences, manager, util), "Cannot return null from a non-@Nullable @Provides method");
    }


}
