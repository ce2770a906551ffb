/*
 * Builds a DriverViolationCore by passing five resolved dependencies to
 * ServiceModule.provideDriverViolationCore: Context, Handler, IUserSession, VtDevicePreferences
 * and SharedPreferences. get() calls provideViolationService(), which reads every provider and
 * hands the values to the static proxy. The proxy can also be called directly with values that are
 * already resolved. A null module result raises a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_violation.DriverViolationCore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.ViolationServiceFactory
 **/

public final class ViolationServiceFactory implements Factory {
    /**
     * This holds the Context, the first module argument. The other fields follow the module's
     * parameter order by position.
     */
    private final Provider<Context> dataProvider;

    private final Provider<Handler> recordProvider;

    private final Provider<IUserSession> sessionProvider;

    private final Provider<VtDevicePreferences> clockProvider;
    private final Provider<SharedPreferences> preferencesProvider;

    /**
     * As a raw Factory, this returns Object, which callers cast to DriverViolationCore.
     */
    @Override
    public Object get() {
        return provideViolationService();
    }

    public ViolationServiceFactory(Provider<Context> dataProvider, Provider<Handler> recordProvider, Provider<IUserSession> sessionProvider, Provider<VtDevicePreferences> clockProvider, Provider<SharedPreferences> preferencesProvider) {
        this.dataProvider = dataProvider;
        this.recordProvider = recordProvider;
        this.sessionProvider = sessionProvider;
        this.clockProvider = clockProvider;
        this.preferencesProvider = preferencesProvider;
    }


    public DriverViolationCore provideViolationService() {
        // Java evaluates arguments left to right, so the providers are queried in field order, and
        // all five are queried again on every call.
        return proxyProvideViolationService(dataProvider.get(), recordProvider.get(), sessionProvider.get(), clockProvider.get(), preferencesProvider.get());
    }


    public static ViolationServiceFactory create(Provider<Context> dataProvider, Provider<Handler> recordProvider, Provider<IUserSession> sessionProvider, Provider<VtDevicePreferences> clockProvider, Provider<SharedPreferences> preferencesProvider) {
        return new ViolationServiceFactory(dataProvider, recordProvider, sessionProvider, clockProvider, preferencesProvider);
    }


    /**
     * Here clock is the VtDevicePreferences and preferences is the SharedPreferences. checkNotNull
     * throws a NullPointerException with this message on null.
     */
    public static DriverViolationCore proxyProvideViolationService(Context data, Handler record, IUserSession session, VtDevicePreferences clock, SharedPreferences preferences) {
        return Preconditions.checkNotNull(ServiceModule.provideDriverViolationCore(data, record, session, clock, preferences), "Cannot return null from a non-@Nullable @Provides method");
    }
}
