/*
 * Supplies a DvirApi to Dagger by resolving six dependencies and passing them to
 * ApiModule.apiDvir. get() reads every Provider on each call and forwards the values through
 * proxyProvide. proxyProvide is also reachable directly for callers that already hold the objects.
 * On either path a null from the module method is turned into a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.DvirApi;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiModule_ApiDvirFactory implements Factory<DvirApi> {
  /**
   * Dagger matches each Provider by its type argument, so the field names do not decide what is
   * injected. For example, vehicleStoreProvider carries a DvirAreaMediaDbHelper.
   */
  private final Provider<Context> contextProvider;

  private final Provider<VtHttpClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<DvirAreaMediaDbHelper> vehicleStoreProvider;

  private final Provider<MediaDownloader> clockFormatterProvider;

  private final Provider<FailedResourceSyncDao> logStoreProvider;

  public ApiModule_ApiDvirFactory(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirAreaMediaDbHelper> vehicleStoreProvider,
      Provider<MediaDownloader> clockFormatterProvider,
      Provider<FailedResourceSyncDao> logStoreProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.vehicleStoreProvider = vehicleStoreProvider;
    this.clockFormatterProvider = clockFormatterProvider;
    this.logStoreProvider = logStoreProvider;
  }

  @Override
  public DvirApi get() {
    // Arguments are evaluated left to right, so the six providers are queried in field order. The
    // order must stay aligned with proxyProvide's parameter list.
    return proxyProvide(
        contextProvider.get(),
        configProvider.get(),
        gsonProvider.get(),
        vehicleStoreProvider.get(),
        clockFormatterProvider.get(),
        logStoreProvider.get());
  }

  public static ApiModule_ApiDvirFactory create(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirAreaMediaDbHelper> vehicleStoreProvider,
      Provider<MediaDownloader> clockFormatterProvider,
      Provider<FailedResourceSyncDao> logStoreProvider) {
    // Builds the factory without any null checks, so a null provider is only detected when get()
    // calls it.
    return new ApiModule_ApiDvirFactory(
        contextProvider,
        configProvider,
        gsonProvider,
        vehicleStoreProvider,
        clockFormatterProvider,
        logStoreProvider);
  }

  public static DvirApi proxyProvide(
      Context context,
      VtHttpClient config,
      com.google.gson.Gson gson,
      DvirAreaMediaDbHelper vehicleStore,
      MediaDownloader clockFormatter,
      FailedResourceSyncDao logStore) {
    // checkNotNull throws NullPointerException with this message when ApiModule.apiDvir returns
    // null, so get() never returns null.
    return Preconditions.checkNotNull(
        ApiModule.apiDvir(context, config, gson, vehicleStore, clockFormatter, logStore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
