/*
 * Creates a ComplianceMonitor by calling ServiceModule.provideUnidentifiedDrivingCheck with seven
 * dependencies: IUserSession, Handler, DriverHistoryProvider, EldMalfunctionDao, EventFactory,
 * VtDevicePreferences and SyncHelper. The instance path goes get(), then
 * provideFullComplianceTest(), then the static proxy, and it reads every provider again on each
 * call. Callers that already hold the values can use the proxy directly. A null result from the
 * module raises a NullPointerException instead of being returned.
 */
package com.solnonia.vtlib.di.providers;

import android.os.Handler;

import com.solnonia.vtlib.compliance_tests.ComplianceMonitor;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.FullComplianceTestFactory
 **/

public final class FullComplianceTestFactory implements Factory {
    /**
     * This holds the IUserSession, the first module argument. The other fields map to the module's
     * parameters by position, not by name.
     */
    private final Provider<IUserSession> dataProvider;

    private final Provider<Handler> recordProvider;

    /**
     * This supplies the DriverHistoryProvider, the third argument. The field named
     * locationDataProvider supplies the SyncHelper, the last argument.
     */
    private final Provider<DriverHistoryProvider> sessionProvider;

    private final Provider<EldMalfunctionDao> clockProvider;

    private final Provider<EventFactory> utilsProvider;

    private final Provider<VtDevicePreferences> locationProvider;

    private final Provider<SyncHelper> locationDataProvider;

    /**
     * As a raw Factory, this returns Object, which callers cast to ComplianceMonitor.
     */
    @Override
    public Object get() {
        return provideFullComplianceTest();
    }

    public FullComplianceTestFactory(Provider<IUserSession> dataProvider, Provider<Handler> recordProvider, Provider<DriverHistoryProvider> sessionProvider, Provider<EldMalfunctionDao> clockProvider, Provider<EventFactory> utilsProvider, Provider<VtDevicePreferences> locationProvider, Provider<SyncHelper> locationDataProvider) {
        this.dataProvider = dataProvider;
        this.recordProvider = recordProvider;
        this.sessionProvider = sessionProvider;
        this.clockProvider = clockProvider;
        this.utilsProvider = utilsProvider;
        this.locationProvider = locationProvider;
        this.locationDataProvider = locationDataProvider;
    }


    public ComplianceMonitor provideFullComplianceTest() {
        // The arguments are evaluated left to right, so the providers are queried in field order,
        // and all seven are queried every time this runs.
        return proxyProvideFullComplianceTest(dataProvider.get(), recordProvider.get(), sessionProvider.get(), clockProvider.get(), utilsProvider.get(), locationProvider.get(), locationDataProvider.get());
    }


    public static FullComplianceTestFactory create(Provider<IUserSession> dataProvider, Provider<Handler> recordProvider, Provider<DriverHistoryProvider> sessionProvider, Provider<EldMalfunctionDao> clockProvider, Provider<EventFactory> utilsProvider, Provider<VtDevicePreferences> locationProvider, Provider<SyncHelper> locationDataProvider) {
        return new FullComplianceTestFactory(dataProvider, recordProvider, sessionProvider, clockProvider, utilsProvider, locationProvider, locationDataProvider);
    }


    /**
     * Here locationProvider is a VtDevicePreferences value and locationData is a SyncHelper.
     * checkNotNull throws a NullPointerException with the message when the module returns null.
     */
    public static ComplianceMonitor proxyProvideFullComplianceTest(IUserSession data, Handler record, DriverHistoryProvider session, com.solnonia.vtlib.provider.dao.EldMalfunctionDao clock, EventFactory utils, VtDevicePreferences locationProvider, SyncHelper locationData) {
        return Preconditions.checkNotNull(ServiceModule.provideUnidentifiedDrivingCheck(data, record, session, clock, utils, locationProvider, locationData), "Cannot return null from a non-@Nullable @Provides method");
    }

}
