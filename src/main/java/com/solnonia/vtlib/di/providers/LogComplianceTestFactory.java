/*
 * Produces a ComplianceMonitor by passing five resolved dependencies to
 * ServiceModule.providePowerMalfunctionTest: IUserSession, Handler, EldMalfunctionDao,
 * DriverHistoryProvider and VtDevicePreferences. get() calls provideLogComplianceTest(), which
 * reads each provider and calls the static proxy. The proxy can also be used directly with values
 * that are already resolved. A null module result is turned into a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.os.Handler;

import com.solnonia.vtlib.compliance_tests.ComplianceMonitor;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.LogComplianceTestFactory
 **/

public final class LogComplianceTestFactory implements Factory {
    /**
     * This holds the IUserSession, the first module argument. The fields feed the module's
     * parameters by position, whatever their names suggest.
     */
    private final Provider<IUserSession> dataProvider;

    private final Provider<Handler> recordProvider;

    private final Provider<EldMalfunctionDao> sessionProvider;

    /**
     * This field holds a DriverHistoryProvider provider and feeds the fourth argument.
     * utilsProvider feeds the VtDevicePreferences, the fifth argument.
     */
    private final Provider<DriverHistoryProvider> clockProvider;

    private final Provider<VtDevicePreferences> utilsProvider;

    /**
     * This is a raw Factory, so the return type is Object and callers cast it to
     * ComplianceMonitor.
     */
    @Override
    public Object get() {
        return provideLogComplianceTest();
    }

    public LogComplianceTestFactory(Provider<IUserSession> dataProvider, Provider<Handler> recordProvider, Provider<EldMalfunctionDao> sessionProvider, Provider<DriverHistoryProvider> clockProvider, Provider<VtDevicePreferences> utilsProvider) {
        this.dataProvider = dataProvider;
        this.recordProvider = recordProvider;
        this.sessionProvider = sessionProvider;
        this.clockProvider = clockProvider;
        this.utilsProvider = utilsProvider;
    }


    public ComplianceMonitor provideLogComplianceTest() {
        // All five providers are read left to right on every call, and their results are not kept.
        return proxyProvideLogComplianceTest(dataProvider.get(), recordProvider.get(), sessionProvider.get(), clockProvider.get(), utilsProvider.get());
    }


    public static LogComplianceTestFactory create(Provider<IUserSession> dataProvider, Provider<Handler> recordProvider, Provider<EldMalfunctionDao> sessionProvider, Provider<DriverHistoryProvider> clockProvider, Provider<VtDevicePreferences> utilsProvider) {
        return new LogComplianceTestFactory(dataProvider, recordProvider, sessionProvider, clockProvider, utilsProvider);
    }


    /**
     * The clock parameter is a DriverHistoryProvider and utils is a VtDevicePreferences.
     * checkNotNull throws a NullPointerException with the message when the module returns null.
     */
    public static ComplianceMonitor proxyProvideLogComplianceTest(IUserSession data, Handler record, com.solnonia.vtlib.provider.dao.EldMalfunctionDao session, DriverHistoryProvider clock, VtDevicePreferences utils) {
        return Preconditions.checkNotNull(ServiceModule.providePowerMalfunctionTest(data, record, session, clock, utils), "Cannot return null from a non-@Nullable @Provides method");
    }
}
