/*
 * Supplies a DriverCalcRequest to Dagger by taking six dependencies from their Providers and
 * passing them to ApiModule.apiDriverCalc. Callers either build the factory through create or the
 * constructor and then call get(), or skip the Providers and call proxyProvide with objects
 * already in hand. Both paths end in the same null check, so a null from ApiModule surfaces as a
 * NullPointerException rather than as an empty binding.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.DriverCalcRequest;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.sync.DriverHistorySync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiModule_ApiDriverCalcFactory implements Factory<DriverCalcRequest> {
  /**
   * Each Provider is read only inside get(), so this factory holds no DriverCalcRequest or
   * dependency of its own between calls.
   */
  private final Provider<Context> contextProvider;

  private final Provider<VtHttpClient> configProvider;

  /**
   * com.google.gson.Gson is used by its own name here; its type comes from the Gson library as
   * bundled in this build.
   */
  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<UserSessionManager> appProvider;

  private final Provider<DriverHistoryProvider> dataStoreProvider;

  private final Provider<DriverHistorySync> eventLoggerProvider;

  public ApiModule_ApiDriverCalcFactory(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<UserSessionManager> appProvider,
      Provider<DriverHistoryProvider> dataStoreProvider,
      Provider<DriverHistorySync> eventLoggerProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.appProvider = appProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.eventLoggerProvider = eventLoggerProvider;
  }

  @Override
  public DriverCalcRequest get() {
    return proxyProvide(
        contextProvider.get(),
        configProvider.get(),
        gsonProvider.get(),
        appProvider.get(),
        dataStoreProvider.get(),
        eventLoggerProvider.get());
  }

  /**
   * Static alternative to the constructor that takes the same six providers in the same order and
   * does no checks on them. A null provider fails only later, on the first get().
   */
  public static ApiModule_ApiDriverCalcFactory create(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<UserSessionManager> appProvider,
      Provider<DriverHistoryProvider> dataStoreProvider,
      Provider<DriverHistorySync> eventLoggerProvider) {
    return new ApiModule_ApiDriverCalcFactory(
        contextProvider,
        configProvider,
        gsonProvider,
        appProvider,
        dataStoreProvider,
        eventLoggerProvider);
  }

  public static DriverCalcRequest proxyProvide(
      Context context,
      VtHttpClient config,
      com.google.gson.Gson gson,
      UserSessionManager app,
      DriverHistoryProvider dataStore,
      DriverHistorySync eventLogger) {
    // checkNotNull throws NullPointerException with the message below when ApiModule.apiDriverCalc
    // returns null. Because get() routes through here, no caller of get() ever receives null.
    return Preconditions.checkNotNull(
        ApiModule.apiDriverCalc(context, config, gson, app, dataStore, eventLogger),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
