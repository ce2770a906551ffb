/*
 * Builds a MalfunctionMonitor by calling ServiceModule.provideMalfunctionMonitor with six
 * dependencies: Context, Handler, IUserSession, a Set of ComplianceMonitor values,
 * VtDevicePreferences and SharedPreferences. The set arrives through its own provider, so the
 * monitor receives whatever collection of compliance monitors that provider yields at call time.
 * The instance path goes get(), then provideMalfunctionService(), then the static proxy, and each
 * call re-queries every provider. A null result from the module throws a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.compliance_tests.ComplianceMonitor;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_malfunction.MalfunctionMonitor;

import java.util.Set;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.MalfunctionServiceFactory
 **/

public final class MalfunctionServiceFactory implements Factory {
    /**
     * This holds the Context, the first module argument. The fields map to the module's parameters
     * by position, not by name.
     */
    private final Provider<Context> dataProvider;

    private final Provider<Handler> recordProvider;

    private final Provider<IUserSession> sessionProvider;
    /**
     * This supplies the whole Set<ComplianceMonitor> as one value, the fourth argument. The set is
     * passed on unchanged, including when it is empty.
     */
    private final Provider<Set<ComplianceMonitor>> complianceTestsProvider;

    private final Provider<VtDevicePreferences> clockProvider;

    private final Provider<SharedPreferences> utilsProvider;

    /**
     * As a raw Factory, this returns Object, and callers cast it to MalfunctionMonitor.
     */
    @Override
    public Object get() {
        return provideMalfunctionService();
    }

    public MalfunctionServiceFactory(Provider<Context> dataProvider, Provider<Handler> recordProvider, Provider<IUserSession> sessionProvider, Provider<Set<ComplianceMonitor>> complianceTestsProvider, Provider<VtDevicePreferences> clockProvider, Provider<SharedPreferences> utilsProvider) {
        this.dataProvider = dataProvider;
        this.recordProvider = recordProvider;
        this.sessionProvider = sessionProvider;
        this.complianceTestsProvider = complianceTestsProvider;
        this.clockProvider = clockProvider;
        this.utilsProvider = utilsProvider;
    }


    public MalfunctionMonitor provideMalfunctionService() {
        // The providers are queried in field order, left to right, on every call. The set provider
        // is queried again as well, so each monitor gets the set as it stands at that moment.
        return proxyProvideMalfunctionService(dataProvider.get(), recordProvider.get(), sessionProvider.get(), complianceTestsProvider.get(), clockProvider.get(), utilsProvider.get());
    }


    public static MalfunctionServiceFactory create(Provider<Context> dataProvider, Provider<Handler> recordProvider, Provider<IUserSession> sessionProvider, Provider<Set<ComplianceMonitor>> complianceTestsProvider, Provider<VtDevicePreferences> clockProvider, Provider<SharedPreferences> utilsProvider) {
        return new MalfunctionServiceFactory(dataProvider, recordProvider, sessionProvider, complianceTestsProvider, clockProvider, utilsProvider);
    }


    /**
     * The parameter named complianceTestsProvider is the resolved Set, not a Provider.
     * checkNotNull throws a NullPointerException with this message on a null result.
     */
    public static MalfunctionMonitor proxyProvideMalfunctionService(Context data, Handler record, IUserSession session, Set<ComplianceMonitor> complianceTestsProvider, VtDevicePreferences clock, SharedPreferences utils) {
        return Preconditions.checkNotNull(ServiceModule.provideMalfunctionMonitor(data, record, session, complianceTestsProvider, clock, utils), "Cannot return null from a non-@Nullable @Provides method");
    }
}
