/*
 * Supplies an EldMalfunctionApi to Dagger by resolving a Context, a VtHttpClient, a Gson, an
 * AssetProvider and an AssetSync and passing them to ApiModule.apiEldMalfunction. get() resolves
 * the Providers and forwards them through proxyProvide, which callers may also use directly.
 * Either way, a null from the module method ends in a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.EldMalfunctionApi;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.sync.AssetSync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiModule_ApiEldMalfunctionFactory implements Factory<EldMalfunctionApi> {
  /**
   * Each Provider is read only inside get(), with no null check at construction and no caching
   * afterwards.
   */
  private final Provider<Context> contextProvider;

  private final Provider<VtHttpClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<AssetProvider> cacheStoreProvider;

  /**
   * Binding follows the type argument, so this field carries an AssetSync whatever its name says.
   */
  private final Provider<AssetSync> dateHelperProvider;

  public ApiModule_ApiEldMalfunctionFactory(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<AssetProvider> cacheStoreProvider,
      Provider<AssetSync> dateHelperProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.cacheStoreProvider = cacheStoreProvider;
    this.dateHelperProvider = dateHelperProvider;
  }

  @Override
  public EldMalfunctionApi get() {
    // Java evaluates the arguments left to right, so the five providers are queried in field
    // order. That order has to match proxyProvide's parameters.
    return proxyProvide(
        contextProvider.get(),
        configProvider.get(),
        gsonProvider.get(),
        cacheStoreProvider.get(),
        dateHelperProvider.get());
  }

  public static ApiModule_ApiEldMalfunctionFactory create(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<AssetProvider> cacheStoreProvider,
      Provider<AssetSync> dateHelperProvider) {
    return new ApiModule_ApiEldMalfunctionFactory(
        contextProvider, configProvider, gsonProvider, cacheStoreProvider, dateHelperProvider);
  }

  public static EldMalfunctionApi proxyProvide(
      Context context,
      VtHttpClient config,
      com.google.gson.Gson gson,
      AssetProvider cacheStore,
      AssetSync dateHelper) {
    // checkNotNull throws NullPointerException with this message when ApiModule.apiEldMalfunction
    // returns null, so get() never yields null.
    return Preconditions.checkNotNull(
        ApiModule.apiEldMalfunction(context, config, gson, cacheStore, dateHelper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
