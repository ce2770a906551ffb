/*
 * Produces a ComplianceMonitor by passing five dependencies to
 * ServiceModule.provideBatteryPowerDiagnosticTest: IUserSession, Handler, EldMalfunctionDao,
 * EventFactory and VtDevicePreferences. get() calls provideSyncComplianceTest(), which reads every
 * provider and forwards the values to the static proxy. The module's return value is null-checked,
 * so callers get either a monitor or a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.os.Handler;

import com.solnonia.vtlib.compliance_tests.ComplianceMonitor;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.SyncComplianceTestFactory
 **/

public final class SyncComplianceTestFactory implements Factory {
    /**
     * This holds the IUserSession, the first module argument. The fields feed the module's
     * parameters by position.
     */
    private final Provider<IUserSession> dataProvider;
    private final Provider<Handler> recordProvider;

    private final Provider<EldMalfunctionDao> sessionProvider;

    /**
     * This field holds an EventFactory provider and feeds the fourth argument. utilsProvider
     * supplies the VtDevicePreferences, the fifth argument.
     */
    private final Provider<EventFactory> clockProvider;

    private final Provider<VtDevicePreferences> utilsProvider;

    /**
     * This is a raw Factory, so the result is Object and has to be cast to ComplianceMonitor.
     */
    @Override
    public Object get() {
        return provideSyncComplianceTest();
    }

    public SyncComplianceTestFactory(Provider<IUserSession> dataProvider, Provider<Handler> recordProvider, Provider<EldMalfunctionDao> sessionProvider, Provider<EventFactory> clockProvider, Provider<VtDevicePreferences> utilsProvider) {
        this.dataProvider = dataProvider;
        this.recordProvider = recordProvider;
        this.sessionProvider = sessionProvider;
        this.clockProvider = clockProvider;
        this.utilsProvider = utilsProvider;
    }

    public ComplianceMonitor provideSyncComplianceTest() {
        // Each call queries all five providers again, left to right, and nothing is cached.
        return proxyProvideSyncComplianceTest(dataProvider.get(), recordProvider.get(), sessionProvider.get(), clockProvider.get(), utilsProvider.get());
    }

    public static SyncComplianceTestFactory create(Provider<IUserSession> dataProvider, Provider<Handler> recordProvider, Provider<EldMalfunctionDao> sessionProvider, Provider<EventFactory> clockProvider, Provider<VtDevicePreferences> utilsProvider) {
        return new SyncComplianceTestFactory(dataProvider, recordProvider, sessionProvider, clockProvider, utilsProvider);
    }


    /**
     * checkNotNull throws a NullPointerException with the given message if the module returns
     * null; otherwise it passes the monitor through.
     */
    public static ComplianceMonitor proxyProvideSyncComplianceTest(IUserSession data, Handler record, EldMalfunctionDao session, EventFactory clock, VtDevicePreferences utils) {
        return Preconditions.checkNotNull(ServiceModule.provideBatteryPowerDiagnosticTest(data, record, session, clock, utils), "Cannot return null from a non-@Nullable @Provides method");
    }

}
