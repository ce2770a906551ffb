/*
 * Supplies the ConnectivityManager binding: get() takes a Context from its provider and passes it
 * to AppModule.provideConnectivityManager through the static provideConnectivityManager.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final Provider<Context> contextProvider;

  public ConnectivityManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityManager get() {
    return provideConnectivityManager(contextProvider.get());
  }

  public static ConnectivityManagerFactory create(Provider<Context> contextProvider) {
    return new ConnectivityManagerFactory(contextProvider);
  }

  public static ConnectivityManager provideConnectivityManager(Context context) {
    // A null from the module throws NullPointerException with this message, so injected callers
    // never receive null.
    return Preconditions.checkNotNull(AppModule.provideConnectivityManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
