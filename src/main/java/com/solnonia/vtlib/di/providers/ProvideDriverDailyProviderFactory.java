/*
 * Supplies a DriverDailyProvider that depends only on a Context. provide() resolves the Context
 * provider on each call and passes it through the static helper to
 * ProvidersModule.provideDriverDailyProvider, and get() forwards to provide().
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideDriverDailyProviderFactory implements Factory {
  private final Provider<Context> contextProvider;

  public ProvideDriverDailyProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public DriverDailyProvider provide() {
    // No instance is cached, so repeated calls run the module method again with whatever the
    // Context provider returns at that moment.
    return provideDriverDailyProvider(contextProvider.get());
  }

  public static ProvideDriverDailyProviderFactory create(Provider<Context> contextProvider) {
    return new ProvideDriverDailyProviderFactory(contextProvider);
  }

  /**
   * The value comes from ProvidersModule.provideDriverDailyProvider. A null result throws instead of
   * being returned.
   */
  public static DriverDailyProvider provideDriverDailyProvider(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideDriverDailyProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
