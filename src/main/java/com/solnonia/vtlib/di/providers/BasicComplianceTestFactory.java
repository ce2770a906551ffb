/*
 * Produces a ComplianceMonitor by reading four providers (IUserSession, Handler,
 * EldMalfunctionDao, VtDevicePreferences) and handing their values, in that order, to
 * ServiceModule.provideSyncMalfunctionTest. Both get() and provideBasicComplianceTest() end in the
 * static proxy, so the instance path and the static path share the same null-checked module call.
 */
package com.solnonia.vtlib.di.providers;

import android.os.Handler;

import com.solnonia.vtlib.compliance_tests.ComplianceMonitor;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.BasicComplianceTestFactory
 **/

public final class BasicComplianceTestFactory implements Factory {
    /**
     * This holds the IUserSession, which is the first module argument. The remaining fields follow
     * the module's parameter order by position, whatever their names say.
     */
    private final Provider<IUserSession> dataProvider;

    private final Provider<Handler> recordProvider;

    private final Provider<EldMalfunctionDao> sessionProvider;

    private final Provider<VtDevicePreferences> clockProvider;

    /**
     * As a raw Factory, this returns Object, and callers cast the result to ComplianceMonitor.
     */
    @Override
    public Object get() {
        return provideBasicComplianceTest();
    }

    public BasicComplianceTestFactory(Provider<IUserSession> dataProvider, Provider<Handler> recordProvider, Provider<EldMalfunctionDao> sessionProvider, Provider<VtDevicePreferences> clockProvider) {
        this.dataProvider = dataProvider;
        this.recordProvider = recordProvider;
        this.sessionProvider = sessionProvider;
        this.clockProvider = clockProvider;
    }


    public ComplianceMonitor provideBasicComplianceTest() {
        // All four providers are queried again on each call, in field order, because Java
        // evaluates arguments left to right.
        return proxyProvideBasicComplianceTest(dataProvider.get(), recordProvider.get(), sessionProvider.get(), clockProvider.get());
    }


    public static BasicComplianceTestFactory create(Provider<IUserSession> dataProvider, Provider<Handler> recordProvider, Provider<EldMalfunctionDao> sessionProvider, Provider<VtDevicePreferences> clockProvider) {
        return new BasicComplianceTestFactory(dataProvider, recordProvider, sessionProvider, clockProvider);
    }


    /**
     * The module must not return null. If it does, checkNotNull throws a NullPointerException with
     * the message shown.
     */
    public static ComplianceMonitor proxyProvideBasicComplianceTest(IUserSession data, Handler record, com.solnonia.vtlib.provider.dao.EldMalfunctionDao session, VtDevicePreferences clock) {
        return Preconditions.checkNotNull(ServiceModule.provideSyncMalfunctionTest(data, record, session, clock), "Cannot return null from a non-@Nullable @Provides method");
    }
}
