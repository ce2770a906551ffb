/*
 * Supplies a DvirManager from twelve stored Providers, which each get() call turns into arguments
 * for provideDvirManager and then AppModule.provideDvirManager, whose result is null-checked. Ten
 * of the Providers are resolved in get(). The AccountPropertyReader and UserSessionManager
 * Providers are handed on unresolved, so those two instances are obtained only when the receiving
 * code calls get() on them. The signature of provideDvirManager fixes this split by declaring
 * Provider parameters in those two slots.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.EmailUtil;
import com.solnonia.vtlib.util.UserUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for DvirManager; its twelve providers are kept in the same order as the
 * provideDvirManager parameters.
 */
public final class DriverUtilsFactory implements Factory {

    /**
     * The field's type, not its name, decides which parameter of provideDvirManager it feeds.
     * Fields, constructor parameters and call arguments share one positional order.
     */
    private final Provider<Context> contextProvider;
    private final Provider<EmailUtil> timeProvider;
    private final Provider<UserUtils> locationProvider;
    private final Provider<SyncHelper> eventBusProvider;
    private final Provider<DvirAreaDbHelper> driverLogProvider;
    private final Provider<DvirDbHelper> eventLogProvider;
    private final Provider<DvirFormDbHelper> databaseProvider;
    private final Provider<DvirPointProvider> userProvider;
    private final Provider<VtDevicePreferences> preferencesProvider;
    /**
     * This Provider and appProvider are passed on as Provider objects rather than resolved. The
     * receiving code can therefore delay the lookup of these two dependencies or repeat it.
     */
    private final Provider<AccountPropertyReader> formatterProvider;
    private final Provider<UserSessionManager> appProvider;
    private final Provider<AppUtils> unitConverterProvider;

    /**
     * Only stores the Providers; none is called until get(), and null Providers are not rejected
     * here.
     */
    public DriverUtilsFactory(
            Provider<Context> contextProvider,
            Provider<EmailUtil> timeProvider,
            Provider<UserUtils> locationProvider,
            Provider<SyncHelper> eventBusProvider,
            Provider<DvirAreaDbHelper> driverLogProvider,
            Provider<DvirDbHelper> eventLogProvider,
            Provider<DvirFormDbHelper> databaseProvider,
            Provider<DvirPointProvider> userProvider,
            Provider<VtDevicePreferences> preferencesProvider,
            Provider<AccountPropertyReader> formatterProvider,
            Provider<UserSessionManager> appProvider,
            Provider<AppUtils> unitConverterProvider) {
        this.contextProvider = contextProvider;
        this.timeProvider = timeProvider;
        this.locationProvider = locationProvider;
        this.eventBusProvider = eventBusProvider;
        this.driverLogProvider = driverLogProvider;
        this.eventLogProvider = eventLogProvider;
        this.databaseProvider = databaseProvider;
        this.userProvider = userProvider;
        this.preferencesProvider = preferencesProvider;
        this.formatterProvider = formatterProvider;
        this.appProvider = appProvider;
        this.unitConverterProvider = unitConverterProvider;
    }

    /**
     * Argument positions ten and eleven pass the Provider fields themselves. Calling get() there
     * would not compile, because provideDvirManager declares Provider<AccountPropertyReader> and
     * Provider<UserSessionManager> for those slots.
     */
    @Override
    public DvirManager get() {
        // Keep the argument order exactly aligned with provideDvirManager; several parameters
        // share no type with their neighbours, but swapping two Provider arguments of different
        // types would still compile only if the signature changed too.
        return provideDvirManager(
                contextProvider.get(),
                timeProvider.get(),
                locationProvider.get(),
                eventBusProvider.get(),
                driverLogProvider.get(),
                eventLogProvider.get(),
                databaseProvider.get(),
                userProvider.get(),
                preferencesProvider.get(),
                formatterProvider,
                appProvider,
                unitConverterProvider.get());
    }

    /**
     * Static counterpart of the constructor with the same parameter order. It returns a new
     * factory on every call.
     */
    public static DriverUtilsFactory create(
            Provider<Context> contextProvider,
            Provider<EmailUtil> timeProvider,
            Provider<UserUtils> locationProvider,
            Provider<SyncHelper> eventBusProvider,
            Provider<DvirAreaDbHelper> driverLogProvider,
            Provider<DvirDbHelper> eventLogProvider,
            Provider<DvirFormDbHelper> databaseProvider,
            Provider<DvirPointProvider> userProvider,
            Provider<VtDevicePreferences> preferencesProvider,
            Provider<AccountPropertyReader> formatterProvider,
            Provider<UserSessionManager> appProvider,
            Provider<AppUtils> unitConverterProvider) {
        return new DriverUtilsFactory(
                contextProvider,
                timeProvider,
                locationProvider,
                eventBusProvider,
                driverLogProvider,
                eventLogProvider,
                databaseProvider,
                userProvider,
                preferencesProvider,
                formatterProvider,
                appProvider,
                unitConverterProvider);
    }

    /**
     * Can be called without a factory instance when the caller already holds the ten concrete
     * dependencies and the two Providers. Each parameter maps one to one, in order, onto
     * AppModule.provideDvirManager.
     */
    public static DvirManager provideDvirManager(
            Context context,
            EmailUtil timeUtils,
            UserUtils userUtils,
            SyncHelper syncHelper,
            DvirAreaDbHelper driverLog,
            DvirDbHelper eventLog,
            DvirFormDbHelper driverLogDb,
            DvirPointProvider driverLogEvent,
            VtDevicePreferences preferences,
            Provider<AccountPropertyReader> formatter,
            Provider<UserSessionManager> app,
            AppUtils unitConverter) {
        // A null from AppModule raises NullPointerException with the given message instead of
        // reaching the injection site.
        return Preconditions.checkNotNull(
                AppModule.provideDvirManager(
                        context,
                        timeUtils,
                        userUtils,
                        syncHelper,
                        driverLog,
                        eventLog,
                        driverLogDb,
                        driverLogEvent,
                        preferences,
                        formatter,
                        app,
                        unitConverter),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
