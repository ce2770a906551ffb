/*
 * Supplies a DriverDailyRequest to Dagger by resolving four dependencies through Providers and
 * passing them to ApiModule.apiDriverDaily. Both get() and a direct call to proxyProvide end in a
 * non-null check on the module's result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.DriverDailyRequest;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiModule_ApiDriverDailyFactory implements Factory<DriverDailyRequest> {
  /**
   * Each Provider is read only inside get() and never cached here, so any sharing of instances
   * depends on how the providers themselves were built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<VtHttpClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<FailedResourceSyncDao> logStoreProvider;

  public ApiModule_ApiDriverDailyFactory(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<FailedResourceSyncDao> logStoreProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.logStoreProvider = logStoreProvider;
  }

  @Override
  public DriverDailyRequest get() {
    // Java evaluates the arguments left to right, so the providers are asked in field order. A
    // FailedResourceSyncDao comes from logStoreProvider, because binding follows the type
    // argument, not the name.
    return proxyProvide(
        contextProvider.get(),
        configProvider.get(),
        gsonProvider.get(),
        logStoreProvider.get());
  }

  public static ApiModule_ApiDriverDailyFactory create(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<FailedResourceSyncDao> logStoreProvider) {
    return new ApiModule_ApiDriverDailyFactory(contextProvider, configProvider, gsonProvider, logStoreProvider);
  }

  public static DriverDailyRequest proxyProvide(
      Context context,
      VtHttpClient config,
      com.google.gson.Gson gson,
      FailedResourceSyncDao logStore) {
    // A null from ApiModule.apiDriverDaily throws NullPointerException with this message instead
    // of being returned.
    return Preconditions.checkNotNull(
        ApiModule.apiDriverDaily(context, config, gson, logStore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
