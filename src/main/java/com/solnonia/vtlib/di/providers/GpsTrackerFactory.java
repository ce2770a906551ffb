/*
 * Supplies GpsTracker instances to the injector by resolving eleven providers and passing the
 * results, in a fixed order, to ServiceModule.provideGpsTracker. create and the constructor only
 * store the providers. get delegates to provideGpsTracker, which resolves every provider and calls
 * the static proxyProvideGpsTracker, where the module result is null-checked. The factory holds
 * nothing besides the providers, so each get yields whatever the module returns for that call.
 */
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
     * Eleven providers, each named after the argument of ServiceModule.provideGpsTracker it
     * supplies; their order tracks that method's parameters.
     */
    private final Provider<UserSessionManager> userSessionManagerProvider;

    /**
     * Second argument to the module; like every other field it is resolved anew on each
     * provideGpsTracker call.
     */
    private final Provider<Context> contextProvider;

    private final Provider<Handler> handlerProvider;

    /**
     * Supplied separately from the UserSessionManager above; in this package
     * ServiceModule_ProvideUserSessionFactory is a factory of this type that derives its value
     * from a UserSessionManager.
     */
    private final Provider<IUserSession> userSessionProvider;

    /**
     * Fifth argument; this field and the next three are passed on unchanged, in this order, after
     * the IUserSession.
     */
    private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

    private final Provider<EventFactory> eventFactoryProvider;

    private final Provider<VtDevicePreferences> devicePreferencesProvider;

    /**
     * Eighth argument; a plain Android SharedPreferences, distinct from the VtDevicePreferences
     * supplied seventh.
     */
    private final Provider<SharedPreferences> sharedPreferencesProvider;

    /**
     * Supplies the LocationManager passed ninth to the module.
     */
    private final Provider<LocationManager> locationManagerProvider;

    /**
     * Tenth argument, placed between the LocationManager and the ShortHaulChecker.
     */
    private final Provider<VbusStateHandler> vbusStateHandlerProvider;
    /**
     * Last argument; the ShortHaulChecker comes from the hos exemptions package rather than vtlib.
     */
    private final Provider<ShortHaulChecker> shortHaulCheckerProvider;

    /**
     * Factory is implemented without a type argument, so get is declared to return Object and
     * callers need a cast to use the GpsTracker.
     */
    @Override
    public Object get() {
        // Builds a new GpsTracker on every call; the factory itself keeps no instance.
        return provideGpsTracker();
    }

    /**
     * Stores the eleven providers without calling them; construction never touches the Context,
     * LocationManager or the others, so a missing dependency only shows up on the first get().
     */
    public GpsTrackerFactory(Provider<UserSessionManager> userSessionManagerProvider, Provider<Context> contextProvider, Provider<Handler> handlerProvider, Provider<IUserSession> userSessionProvider, Provider<EldMalfunctionDao> eldMalfunctionDaoProvider, Provider<EventFactory> eventFactoryProvider, Provider<VtDevicePreferences> devicePreferencesProvider, Provider<SharedPreferences> sharedPreferencesProvider, Provider<LocationManager> locationManagerProvider, Provider<VbusStateHandler> vbusStateHandlerProvider, Provider<ShortHaulChecker> shortHaulCheckerProvider) {
        this.userSessionManagerProvider = userSessionManagerProvider;
        this.contextProvider = contextProvider;
        this.handlerProvider = handlerProvider;
        this.userSessionProvider = userSessionProvider;
        this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
        this.eventFactoryProvider = eventFactoryProvider;
        this.devicePreferencesProvider = devicePreferencesProvider;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.locationManagerProvider = locationManagerProvider;
        this.vbusStateHandlerProvider = vbusStateHandlerProvider;
        this.shortHaulCheckerProvider = shortHaulCheckerProvider;
    }


    /**
     * Trace: one get() makes eleven provider calls and one ServiceModule.provideGpsTracker call,
     * and nothing is remembered for the next get().
     */
    public GpsTracker provideGpsTracker() {
        // All eleven dependencies are resolved in field order; a failure in any one aborts
        // construction.
        return proxyProvideGpsTracker(userSessionManagerProvider.get(), contextProvider.get(), handlerProvider.get(), userSessionProvider.get(), eldMalfunctionDaoProvider.get(), eventFactoryProvider.get(), devicePreferencesProvider.get(), sharedPreferencesProvider.get(), locationManagerProvider.get(), vbusStateHandlerProvider.get(), shortHaulCheckerProvider.get());
    }


    /**
     * Static entry that returns a new factory per call, wrapping the eleven providers in the same
     * order as the constructor.
     */
    public static GpsTrackerFactory create(Provider<UserSessionManager> userSessionManagerProvider, Provider<Context> contextProvider, Provider<Handler> handlerProvider, Provider<IUserSession> userSessionProvider, Provider<EldMalfunctionDao> eldMalfunctionDaoProvider, Provider<EventFactory> eventFactoryProvider, Provider<VtDevicePreferences> devicePreferencesProvider, Provider<SharedPreferences> sharedPreferencesProvider, Provider<LocationManager> locationManagerProvider, Provider<VbusStateHandler> vbusStateHandlerProvider, Provider<ShortHaulChecker> shortHaulCheckerProvider) {
        return new GpsTrackerFactory(userSessionManagerProvider, contextProvider, handlerProvider, userSessionProvider, eldMalfunctionDaoProvider, eventFactoryProvider, devicePreferencesProvider, sharedPreferencesProvider, locationManagerProvider, vbusStateHandlerProvider, shortHaulCheckerProvider);
    }


    /**
     * Parameters are named as in ServiceModule.provideGpsTracker; a null from the module throws
     * NullPointerException.
     */
    public static GpsTracker proxyProvideGpsTracker(UserSessionManager userSessionManager, Context context, Handler handler, IUserSession userSession, EldMalfunctionDao eldMalfunctionDao, EventFactory eventFactory, VtDevicePreferences devicePreferences, SharedPreferences sharedPreferences, LocationManager locationManager, VbusStateHandler vbusStateHandler, ShortHaulChecker shortHaulChecker) {
        // checkNotNull passes a non-null module result straight back, so the caller receives
        // exactly the tracker ServiceModule built.
        return Preconditions.checkNotNull(ServiceModule.provideGpsTracker(userSessionManager, context, handler, userSession, eldMalfunctionDao, eventFactory, devicePreferences, sharedPreferences, locationManager, vbusStateHandler, shortHaulChecker), "Cannot return null from a non-@Nullable @Provides method");
    }


}
