/*
 * Supplies a DriverStatusApi to Dagger by passing a Context, a VtHttpClient and a Gson from their
 * Providers to ApiModule.apiDriverStatus. The factory rejects a null result with a
 * NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.DriverStatusApi;
import com.solnonia.vtlib.network.VtHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiModule_ApiDriverStatusFactory implements Factory<DriverStatusApi> {
  private final Provider<Context> contextProvider;

  private final Provider<VtHttpClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  public ApiModule_ApiDriverStatusFactory(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public DriverStatusApi get() {
    // Each call resolves all three providers again, left to right, and this factory caches nothing
    // between calls.
    return proxyProvide(contextProvider.get(), configProvider.get(), gsonProvider.get());
  }

  public static ApiModule_ApiDriverStatusFactory create(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    return new ApiModule_ApiDriverStatusFactory(contextProvider, configProvider, gsonProvider);
  }

  public static DriverStatusApi proxyProvide(
      Context context, VtHttpClient config, com.google.gson.Gson gson) {
    // If ApiModule.apiDriverStatus returns null, checkNotNull throws NullPointerException with
    // this message. Callers of get() therefore always receive a non-null value.
    return Preconditions.checkNotNull(
        ApiModule.apiDriverStatus(context, config, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
