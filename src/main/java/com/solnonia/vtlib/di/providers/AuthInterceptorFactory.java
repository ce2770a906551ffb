/*
 * Supplies Dagger with the Interceptor that ApiModule.authInterceptor builds, an
 * AccountTokenInterceptor. get() resolves a Context, AccountHelper and ErrorResponseParser from
 * the held providers and passes them through the static provideAuthInterceptor, which fails fast
 * on a null result; create builds the factory from the three providers.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.adapters.ErrorResponseParser;
import com.solnonia.vtlib.authentication.account.AccountHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class AuthInterceptorFactory implements Factory<Interceptor> {
  private final Provider<Context> context;

  private final Provider<AccountHelper> authSession;

  private final Provider<ErrorResponseParser> authState;

  public AuthInterceptorFactory(
      Provider<Context> context, 
      Provider<AccountHelper> authSession, 
      Provider<ErrorResponseParser> authState) {
    this.context = context;
    this.authSession = authSession;
    this.authState = authState;
  }

  @Override
  public Interceptor get() {
    // Every call resolves all three providers again, and the module constructs a new interceptor
    // each time. The result is typed only as Interceptor, while okHttpClient finds interceptors by
    // concrete class.
    return provideAuthInterceptor(context.get(), authSession.get(), authState.get());
  }

  public static AuthInterceptorFactory create(
      Provider<Context> context, 
      Provider<AccountHelper> authSession, 
      Provider<ErrorResponseParser> authState) {
    return new AuthInterceptorFactory(context, authSession, authState);
  }

  public static Interceptor provideAuthInterceptor(
      Context context, AccountHelper authSession, ErrorResponseParser authState) {
    return Preconditions.checkNotNull(
        ApiModule.authInterceptor(context, authSession, authState),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
