/*
 * Assembles a ComplianceMonitor from eight injected dependencies by calling
 * ServiceModule.provideDataTransferMonitorTest. The dependencies, in order, are
 * AccountPropertyReader, VtDevicePreferences, IUserSession, FmcsaClient, NetworkStatusChecker,
 * EldMalfunctionDao, EventFactory and Handler. get() calls provideComplianceTests(), which reads
 * every provider and forwards the values to the static proxy. The proxy can also be called
 * directly with values that have already been resolved. A null return from the module is turned
 * into a NullPointerException, so callers only ever see a non-null monitor.
 */
package com.solnonia.vtlib.di.providers;

import android.os.Handler;

import com.solnonia.vtlib.api.FmcsaClient;
import com.solnonia.vtlib.compliance_tests.ComplianceMonitor;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.NetworkStatusChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.ComplianceTestsFactory
 **/

public final class ComplianceTestsFactory implements Factory {
    /**
     * This holds the AccountPropertyReader, the first module argument. Each field feeds the
     * parameter at the same position, so reordering the fields or the constructor arguments
     * changes which value reaches which parameter.
     */
    private final Provider<AccountPropertyReader> dataProvider;

    private final Provider<VtDevicePreferences> recordProvider;

    private final Provider<IUserSession> sessionProvider;

    private final Provider<FmcsaClient> clockProvider;

    private final Provider<NetworkStatusChecker> utilsProvider;

    private final Provider<EldMalfunctionDao> recorderProvider;

    /**
     * This field holds an EventFactory provider despite its name; it feeds the seventh module
     * argument.
     */
    private final Provider<EventFactory> locationProvider;
    private final Provider<Handler> handlerProvider;

    /**
     * This is a raw Factory, so the result is typed Object and needs a cast to ComplianceMonitor.
     */
    @Override
    public Object get() {
        return provideComplianceTests();
    }

    public ComplianceTestsFactory(Provider<AccountPropertyReader> dataProvider, Provider<VtDevicePreferences> recordProvider, Provider<IUserSession> sessionProvider, Provider<FmcsaClient> clockProvider, Provider<NetworkStatusChecker> utilsProvider, Provider<EldMalfunctionDao> recorderProvider, Provider<EventFactory> locationProvider, Provider<Handler> handlerProvider) {
        this.dataProvider = dataProvider;
        this.recordProvider = recordProvider;
        this.sessionProvider = sessionProvider;
        this.clockProvider = clockProvider;
        this.utilsProvider = utilsProvider;
        this.recorderProvider = recorderProvider;
        this.locationProvider = locationProvider;
        this.handlerProvider = handlerProvider;
    }


    public ComplianceMonitor provideComplianceTests() {
        // Each call re-queries all eight providers left to right. Whether that produces new
        // dependency objects depends entirely on the providers.
        return proxyProvideComplianceTests(dataProvider.get(), recordProvider.get(), sessionProvider.get(), clockProvider.get(), utilsProvider.get(), recorderProvider.get(), locationProvider.get(), handlerProvider.get());
    }


    public static ComplianceTestsFactory create(Provider<AccountPropertyReader> dataProvider, Provider<VtDevicePreferences> recordProvider, Provider<IUserSession> sessionProvider, Provider<FmcsaClient> clockProvider, Provider<NetworkStatusChecker> utilsProvider, Provider<EldMalfunctionDao> recorderProvider, Provider<EventFactory> locationProvider, Provider<Handler> handlerProvider) {
        return new ComplianceTestsFactory(dataProvider, recordProvider, sessionProvider, clockProvider, utilsProvider, recorderProvider, locationProvider, handlerProvider);
    }


    /**
     * The parameter named locationProvider is an EventFactory value, not a Provider. The module's
     * result passes through checkNotNull, which throws a NullPointerException with this message on
     * null.
     */
    public static ComplianceMonitor proxyProvideComplianceTests(AccountPropertyReader data, VtDevicePreferences record, com.solnonia.vtlib.model.IUserSession session, FmcsaClient clock, NetworkStatusChecker utils, com.solnonia.vtlib.provider.dao.EldMalfunctionDao recorder, EventFactory locationProvider, Handler handler) {
        return Preconditions.checkNotNull(ServiceModule.provideDataTransferMonitorTest(data, record, session, clock, utils, recorder, locationProvider, handler), "Cannot return null from a non-@Nullable @Provides method");
    }
}
