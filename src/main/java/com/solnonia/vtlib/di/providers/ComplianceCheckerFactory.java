/*
 * Supplies a HosAlgorithmManagerFactory to the dependency graph from twelve stored Providers. Each
 * get() call resolves all twelve in declared order and hands the instances to the static
 * provideHosAlgorithmManagerFactory. That method forwards them to
 * AppModule.provideHosAlgorithmManagerFactory and wraps the result in a null check, so a null from
 * the module surfaces here as a NullPointerException rather than later at an injection site. This
 * class caches nothing. Whether repeated get() calls return the same object depends on the
 * Providers and on AppModule.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.viewmodel.HosAlgorithmManagerFactory;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.DriverDailyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for HosAlgorithmManagerFactory; its twelve providers are held in the order
 * provideHosAlgorithmManagerFactory expects.
 */
public final class ComplianceCheckerFactory implements Factory {

    /**
     * Each field is read exactly once per get() call. Its declared type, not its name, decides
     * which argument slot of provideHosAlgorithmManagerFactory it feeds, so keep field,
     * constructor parameter and call argument positions aligned when adding or removing a
     * dependency.
     */
    private final Provider<Context> contextProvider;
    private final Provider<SyncHelper> eventBusProvider;
    private final Provider<AccountPropertyReader> formatterProvider;
    private final Provider<AppUtils> unitConverterProvider;
    private final Provider<VtDevicePreferences> preferencesProvider;
    private final Provider<DriverDailyManager> deviceInfoProvider;
    private final Provider<DriverDailyProvider> shipmentProvider;
    private final Provider<DriverHistoryProvider> logEventProvider;
    private final Provider<DriverCalcDbHelper> hosProvider;
    private final Provider<DriverStatusSender> serviceManagerProvider;
    private final Provider<EventFactory> reportProvider;
    private final Provider<IntegrationPointsPublisher> publisherProvider;

    /**
     * Only stores the twelve Providers and calls none of them, so building the factory creates no
     * dependency objects. A null Provider is not rejected here; it would fail with
     * NullPointerException only when get() dereferences it.
     */
    public ComplianceCheckerFactory(
            Provider<Context> contextProvider,
            Provider<SyncHelper> eventBusProvider,
            Provider<AccountPropertyReader> formatterProvider,
            Provider<AppUtils> unitConverterProvider,
            Provider<VtDevicePreferences> preferencesProvider,
            Provider<DriverDailyManager> deviceInfoProvider,
            Provider<DriverDailyProvider> shipmentProvider,
            Provider<DriverHistoryProvider> logEventProvider,
            Provider<DriverCalcDbHelper> hosProvider,
            Provider<DriverStatusSender> serviceManagerProvider,
            Provider<EventFactory> reportProvider,
            Provider<IntegrationPointsPublisher> publisherProvider) {
        this.contextProvider = contextProvider;
        this.eventBusProvider = eventBusProvider;
        this.formatterProvider = formatterProvider;
        this.unitConverterProvider = unitConverterProvider;
        this.preferencesProvider = preferencesProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.shipmentProvider = shipmentProvider;
        this.logEventProvider = logEventProvider;
        this.hosProvider = hosProvider;
        this.serviceManagerProvider = serviceManagerProvider;
        this.reportProvider = reportProvider;
        this.publisherProvider = publisherProvider;
    }

    /**
     * The Providers are called left to right, Context first and IntegrationPointsPublisher last.
     * Any side effects of creating these dependencies therefore happen in that order on every
     * call, and an exception from one Provider stops the later ones from being called.
     */
    @Override
    public HosAlgorithmManagerFactory get() {
        // The argument order must match provideHosAlgorithmManagerFactory one to one; reordering parameters
        // of the same type would not be caught by the compiler.
        return provideHosAlgorithmManagerFactory(
                contextProvider.get(),
                eventBusProvider.get(),
                formatterProvider.get(),
                unitConverterProvider.get(),
                preferencesProvider.get(),
                deviceInfoProvider.get(),
                shipmentProvider.get(),
                logEventProvider.get(),
                hosProvider.get(),
                serviceManagerProvider.get(),
                reportProvider.get(),
                publisherProvider.get());
    }

    /**
     * Static counterpart of the constructor with the same parameter order. It adds no checks and
     * returns a new factory on each call, so two calls with the same Providers give two distinct
     * factories that resolve the same dependencies.
     */
    public static ComplianceCheckerFactory create(
            Provider<Context> contextProvider,
            Provider<SyncHelper> eventBusProvider,
            Provider<AccountPropertyReader> formatterProvider,
            Provider<AppUtils> unitConverterProvider,
            Provider<VtDevicePreferences> preferencesProvider,
            Provider<DriverDailyManager> deviceInfoProvider,
            Provider<DriverDailyProvider> shipmentProvider,
            Provider<DriverHistoryProvider> logEventProvider,
            Provider<DriverCalcDbHelper> hosProvider,
            Provider<DriverStatusSender> serviceManagerProvider,
            Provider<EventFactory> reportProvider,
            Provider<IntegrationPointsPublisher> publisherProvider) {
        return new ComplianceCheckerFactory(
                contextProvider,
                eventBusProvider,
                formatterProvider,
                unitConverterProvider,
                preferencesProvider,
                deviceInfoProvider,
                shipmentProvider,
                logEventProvider,
                hosProvider,
                serviceManagerProvider,
                reportProvider,
                publisherProvider);
    }

    /**
     * The static entry point allows direct use with ready instances; it forwards to
     * AppModule.provideHosAlgorithmManagerFactory without changing any argument.
     */
    public static HosAlgorithmManagerFactory provideHosAlgorithmManagerFactory(
            Context context,
            SyncHelper eventBus,
            AccountPropertyReader formatter,
            AppUtils unitConverter,
            VtDevicePreferences preferences,
            DriverDailyManager deviceInfo,
            DriverDailyProvider shipment,
            DriverHistoryProvider logEvent,
            DriverCalcDbHelper hos,
            DriverStatusSender serviceManager,
            EventFactory report,
            IntegrationPointsPublisher publisher) {
        // The message string becomes the NullPointerException text when AppModule returns null. A
        // non-null result is returned as is.
        return Preconditions.checkNotNull(
                AppModule.provideHosAlgorithmManagerFactory(
                        context,
                        eventBus,
                        formatter,
                        unitConverter,
                        preferences,
                        deviceInfo,
                        shipment,
                        logEvent,
                        hos,
                        serviceManager,
                        report,
                        publisher),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
