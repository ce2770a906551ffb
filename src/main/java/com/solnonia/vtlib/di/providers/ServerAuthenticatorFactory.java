/*
 * Builds ServerAuthenticator objects for injection: get resolves a Context, an AppUtils and a
 * VtHttpClient and passes them, in that order, to AppModule.provideServerAuthenticator, whose
 * result is null-checked.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.authentication.authenticator.ServerAuthenticator;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.util.AppUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a ServerAuthenticator built by AppModule.provideAuthenticator from context, app
 * utilities and the HTTP client.
 */
public final class ServerAuthenticatorFactory implements Factory<ServerAuthenticator> {
  /**
   * The three providers are stored untouched by the constructor and read only in get().
   */
  private final Provider<Context> contextProvider;
  private final Provider<AppUtils> appUtilsProvider;
  /**
   * Third argument; MediaDownloaderFactory and TerminalApiFactory take the same type, so whether
   * they share one client depends on how this provider is bound.
   */
  private final Provider<VtHttpClient> vtHttpClientProvider;

  /**
   * Parameter order is context, app utilities, HTTP client, matching the arguments get() passes
   * on.
   */
  public ServerAuthenticatorFactory(
      Provider<Context> contextProvider,
      Provider<AppUtils> appUtilsProvider,
      Provider<VtHttpClient> vtHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.appUtilsProvider = appUtilsProvider;
    this.vtHttpClientProvider = vtHttpClientProvider;
  }

  @Override
  public ServerAuthenticator get() {
    // Resolves all three providers on each call, so an unscoped client is rebuilt for every
    // authenticator.
    return provideServerAuthenticator(contextProvider.get(), appUtilsProvider.get(), vtHttpClientProvider.get());
  }

  /**
   * Static entry point that wraps the providers without resolving them.
   */
  public static ServerAuthenticatorFactory create(
      Provider<Context> contextProvider,
      Provider<AppUtils> appUtilsProvider,
      Provider<VtHttpClient> vtHttpClientProvider) {
    return new ServerAuthenticatorFactory(contextProvider, appUtilsProvider, vtHttpClientProvider);
  }

  /**
   * A null from AppModule fails here with an exception rather than reaching the caller.
   */
  public static ServerAuthenticator provideServerAuthenticator(
      Context context,
      AppUtils appUtils,
      VtHttpClient vtHttpClient) {
    // A non-null module result is returned as the same reference, so the caller holds exactly what
    // AppModule built.
    return Preconditions.checkNotNull(
        AppModule.provideServerAuthenticator(context, appUtils, vtHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
