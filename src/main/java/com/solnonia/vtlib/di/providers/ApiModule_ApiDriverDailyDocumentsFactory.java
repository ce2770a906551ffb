/*
 * Supplies a DailyDocumentApi to Dagger by resolving five dependencies and passing them to
 * ApiModule.apiDriverDailyDocuments. get() pulls each value from its Provider on every call and
 * hands them to proxyProvide. proxyProvide can also be called directly with resolved objects, and
 * in both cases a null result from the module method becomes a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.DailyDocumentApi;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.provider.dvir.DvirFormTableHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiModule_ApiDriverDailyDocumentsFactory implements Factory<DailyDocumentApi> {
  /**
   * Providers are stored as given, with no null check. A null one only fails when get() calls it.
   */
  private final Provider<Context> contextProvider;

  private final Provider<VtHttpClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<DvirFormTableHelper> driverStoreProvider;

  /**
   * Dagger binds this Provider by its type argument, MediaDownloader, not by the field name.
   */
  private final Provider<MediaDownloader> clockFormatterProvider;

  public ApiModule_ApiDriverDailyDocumentsFactory(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirFormTableHelper> driverStoreProvider,
      Provider<MediaDownloader> clockFormatterProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.driverStoreProvider = driverStoreProvider;
    this.clockFormatterProvider = clockFormatterProvider;
  }

  @Override
  public DailyDocumentApi get() {
    // The providers are queried left to right in field order on each call, and this factory caches
    // nothing between calls. The argument order has to line up with proxyProvide's parameters.
    return proxyProvide(
        contextProvider.get(),
        configProvider.get(),
        gsonProvider.get(),
        driverStoreProvider.get(),
        clockFormatterProvider.get());
  }

  public static ApiModule_ApiDriverDailyDocumentsFactory create(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirFormTableHelper> driverStoreProvider,
      Provider<MediaDownloader> clockFormatterProvider) {
    return new ApiModule_ApiDriverDailyDocumentsFactory(
        contextProvider,
        configProvider,
        gsonProvider,
        driverStoreProvider,
        clockFormatterProvider);
  }

  public static DailyDocumentApi proxyProvide(
      Context context,
      VtHttpClient config,
      com.google.gson.Gson gson,
      DvirFormTableHelper driverStore,
      MediaDownloader clockFormatter) {
    // A null return from ApiModule.apiDriverDailyDocuments triggers NullPointerException with this
    // message, so get() either yields a non-null DailyDocumentApi or throws.
    return Preconditions.checkNotNull(
        ApiModule.apiDriverDailyDocuments(context, config, gson, driverStore, clockFormatter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
