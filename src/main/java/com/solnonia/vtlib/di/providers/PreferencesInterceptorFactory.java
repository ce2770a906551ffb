/*
 * Supplies Dagger with the Interceptor that ApiModule.preferencesInterceptor builds, a
 * DataUsageInterceptor over a RequestDataMetricMapper and VtDevicePreferences. get() pulls both
 * from the held providers and routes them through the static providePreferencesInterceptor, which
 * fails fast on a null result; create builds the factory from the two providers.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.RequestDataMetricMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class PreferencesInterceptorFactory implements Factory<Interceptor> {
  private final Provider<RequestDataMetricMapper> deviceDataStore;

  private final Provider<VtDevicePreferences> preferences;

  public PreferencesInterceptorFactory(
      Provider<RequestDataMetricMapper> deviceDataStore, 
      Provider<VtDevicePreferences> preferences) {
    this.deviceDataStore = deviceDataStore;
    this.preferences = preferences;
  }

  @Override
  public Interceptor get() {
    // Both providers are asked again on every call, and the module constructs a new interceptor
    // each time.
    return providePreferencesInterceptor(deviceDataStore.get(), preferences.get());
  }

  public static PreferencesInterceptorFactory create(
      Provider<RequestDataMetricMapper> deviceDataStore, 
      Provider<VtDevicePreferences> preferences) {
    return new PreferencesInterceptorFactory(deviceDataStore, preferences);
  }

  public static Interceptor providePreferencesInterceptor(
      RequestDataMetricMapper deviceDataStore, VtDevicePreferences preferences) {
    return Preconditions.checkNotNull(
        ApiModule.preferencesInterceptor(deviceDataStore, preferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
