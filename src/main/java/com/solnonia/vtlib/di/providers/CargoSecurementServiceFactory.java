/*
 * Builds a CargoSecurementMonitor for the dependency graph by reading five dependencies from their
 * providers and handing them to ServiceModule.provideCargoSecurementMonitor. get() resolves every
 * provider on each call and keeps no result, so whether the monitor or its inputs are shared
 * depends on how those providers are bound. The static create and provideCargoSecurementMonitor
 * let callers build the factory or the monitor without an instance.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_cargo_securement.CargoSecurementMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CargoSecurementServiceFactory implements Factory<CargoSecurementMonitor> {
  private final Provider<Context> contextProvider;

  private final Provider<VtDevicePreferences> devicePreferencesProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<IUserSession> sessionProvider;

  private final Provider<Handler> handlerProvider;

  public CargoSecurementServiceFactory(Provider<Context> contextProvider,
      Provider<VtDevicePreferences> devicePreferencesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<IUserSession> sessionProvider, Provider<Handler> handlerProvider) {
    this.contextProvider = contextProvider;
    this.devicePreferencesProvider = devicePreferencesProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.sessionProvider = sessionProvider;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public CargoSecurementMonitor get() {
    // Providers are read in the order of the static method's parameters, and the Handler from
    // handlerProvider becomes the monitor's userSessionHandler argument.
    return provideCargoSecurementMonitor(contextProvider.get(), devicePreferencesProvider.get(), sharedPreferencesProvider.get(), sessionProvider.get(), handlerProvider.get());
  }

  public static CargoSecurementServiceFactory create(Provider<Context> contextProvider,
      Provider<VtDevicePreferences> devicePreferencesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<IUserSession> sessionProvider, Provider<Handler> handlerProvider) {
    return new CargoSecurementServiceFactory(contextProvider, devicePreferencesProvider, sharedPreferencesProvider, sessionProvider, handlerProvider);
  }

  public static CargoSecurementMonitor provideCargoSecurementMonitor(Context context,
      VtDevicePreferences preferences, SharedPreferences sharedPreferences,
      IUserSession userSession, Handler userSessionHandler) {
    // checkNotNull throws a NullPointerException carrying this message if the module returns null,
    // so get() never returns null.
    return Preconditions.checkNotNull(
        ServiceModule.provideCargoSecurementMonitor(context, preferences, sharedPreferences, userSession, userSessionHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
