/*
 * Supplies a DvirFormHistoryApi to Dagger by passing a Context, a VtHttpClient and a Gson from
 * their Providers to ApiModule.apiDvirFormList. A null result from the module is rejected with a
 * NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.DvirFormHistoryApi;
import com.solnonia.vtlib.network.VtHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiModule_ApiDvirFormListFactory implements Factory<DvirFormHistoryApi> {
  private final Provider<Context> contextProvider;

  private final Provider<VtHttpClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  public ApiModule_ApiDvirFormListFactory(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public DvirFormHistoryApi get() {
    // All three providers are resolved on every call, in argument order, and the factory keeps no
    // result of its own.
    return proxyProvide(contextProvider.get(), configProvider.get(), gsonProvider.get());
  }

  public static ApiModule_ApiDvirFormListFactory create(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    return new ApiModule_ApiDvirFormListFactory(contextProvider, configProvider, gsonProvider);
  }

  public static DvirFormHistoryApi proxyProvide(
      Context context, VtHttpClient config, com.google.gson.Gson gson) {
    // checkNotNull throws NullPointerException with this message if ApiModule.apiDvirFormList
    // returns null. proxyProvide can also be called directly with resolved objects.
    return Preconditions.checkNotNull(
        ApiModule.apiDvirFormList(context, config, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
