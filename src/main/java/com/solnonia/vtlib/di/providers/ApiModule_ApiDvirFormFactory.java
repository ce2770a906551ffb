/*
 * Supplies a DvirFormApi to Dagger by taking a Context, a VtHttpClient, a Gson, a
 * DvirPointMediaDbHelper and a MediaDownloader from Providers and passing them to
 * ApiModule.apiDvirForm. get() and a direct call to proxyProvide share the same non-null check on
 * the module's result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.DvirFormApi;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiModule_ApiDvirFormFactory implements Factory<DvirFormApi> {
  /**
   * Providers are kept as passed in and are read only inside get(). No value is cached, and a null
   * provider fails at that point.
   */
  private final Provider<Context> contextProvider;

  private final Provider<VtHttpClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  /**
   * This field carries a DvirPointMediaDbHelper, because Dagger binds by the type argument, not by
   * the field name.
   */
  private final Provider<DvirPointMediaDbHelper> userStoreProvider;

  private final Provider<MediaDownloader> clockFormatterProvider;

  public ApiModule_ApiDvirFormFactory(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirPointMediaDbHelper> userStoreProvider,
      Provider<MediaDownloader> clockFormatterProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.userStoreProvider = userStoreProvider;
    this.clockFormatterProvider = clockFormatterProvider;
  }

  @Override
  public DvirFormApi get() {
    // The five providers are asked in field order on each call, as Java evaluates arguments left
    // to right. Their order must match proxyProvide's parameters.
    return proxyProvide(
        contextProvider.get(),
        configProvider.get(),
        gsonProvider.get(),
        userStoreProvider.get(),
        clockFormatterProvider.get());
  }

  public static ApiModule_ApiDvirFormFactory create(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirPointMediaDbHelper> userStoreProvider,
      Provider<MediaDownloader> clockFormatterProvider) {
    return new ApiModule_ApiDvirFormFactory(
        contextProvider, configProvider, gsonProvider, userStoreProvider, clockFormatterProvider);
  }

  public static DvirFormApi proxyProvide(
      Context context,
      VtHttpClient config,
      com.google.gson.Gson gson,
      DvirPointMediaDbHelper userStore,
      MediaDownloader clockFormatter) {
    // A null return from ApiModule.apiDvirForm becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        ApiModule.apiDvirForm(context, config, gson, userStore, clockFormatter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
