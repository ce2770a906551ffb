/*
 * Supplies a DriverHistoryApi to Dagger by passing a Context, a VtHttpClient and a Gson from their
 * Providers to ApiModule.apiDriverHistory. A null result is rejected with a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.DriverHistoryApi;
import com.solnonia.vtlib.network.VtHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiModule_ApiDriverHistoryFactory implements Factory<DriverHistoryApi> {
  private final Provider<Context> contextProvider;

  private final Provider<VtHttpClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  public ApiModule_ApiDriverHistoryFactory(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public DriverHistoryApi get() {
    // All three providers are queried on every call, in argument order, and nothing is kept
    // between calls.
    return proxyProvide(contextProvider.get(), configProvider.get(), gsonProvider.get());
  }

  public static ApiModule_ApiDriverHistoryFactory create(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    return new ApiModule_ApiDriverHistoryFactory(contextProvider, configProvider, gsonProvider);
  }

  public static DriverHistoryApi proxyProvide(
      Context context, VtHttpClient config, com.google.gson.Gson gson) {
    // checkNotNull turns a null from ApiModule.apiDriverHistory into a NullPointerException
    // carrying this message. proxyProvide can also be called directly with already-resolved
    // objects.
    return Preconditions.checkNotNull(
        ApiModule.apiDriverHistory(context, config, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
