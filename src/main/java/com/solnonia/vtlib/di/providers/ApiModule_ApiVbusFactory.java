/*
 * Supplies a VbusDataSync to Dagger by passing a Context, a VtHttpClient and a Gson from their
 * Providers to ApiModule.apiVbus. A null result is rejected with a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.VbusDataSync;
import com.solnonia.vtlib.network.VtHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiModule_ApiVbusFactory implements Factory<VbusDataSync> {
  private final Provider<Context> contextProvider;

  private final Provider<VtHttpClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  public ApiModule_ApiVbusFactory(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public VbusDataSync get() {
    // Each call resolves all three providers again, in argument order, and this factory holds no
    // instance between calls.
    return proxyProvide(contextProvider.get(), configProvider.get(), gsonProvider.get());
  }

  public static ApiModule_ApiVbusFactory create(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    return new ApiModule_ApiVbusFactory(contextProvider, configProvider, gsonProvider);
  }

  public static VbusDataSync proxyProvide(
      Context context, VtHttpClient config, com.google.gson.Gson gson) {
    // checkNotNull turns a null from ApiModule.apiVbus into a NullPointerException carrying this
    // message, so callers of get() always receive a non-null value.
    return Preconditions.checkNotNull(
        ApiModule.apiVbus(context, config, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
