/*
 * Supplies a LocationManager by taking the Context from the injected provider and passing it to
 * ServiceModule.provideLocationManager. The module's result is null-checked, so callers get either
 * a non-null manager or a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.location.LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.LocationManagerFactory
 **/

public final class LocationManagerFactory implements Factory {
    private final Provider<Context> dataProvider;

    /**
     * As a raw Factory, this returns Object, and callers cast it to LocationManager.
     */
    @Override
    public Object get() {
        return provideLocationManager();
    }

    public LocationManagerFactory(Provider<Context> dataProvider) {
        this.dataProvider = dataProvider;
    }

    public LocationManager provideLocationManager() {
        // The Context provider is queried again on every call. Nothing is cached in this class.
        return proxyProvideLocationManager(dataProvider.get());
    }

    public static LocationManagerFactory create(Provider<Context> dataProvider) {
        return new LocationManagerFactory(dataProvider);
    }


    /**
     * Callers that already hold a Context can call this directly. A null from the module throws a
     * NullPointerException with the message shown.
     */
    public static LocationManager proxyProvideLocationManager(Context data) {
        return Preconditions.checkNotNull(ServiceModule.provideLocationManager(data), "Cannot return null from a non-@Nullable @Provides method");
    }
}
