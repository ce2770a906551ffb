/*
 * Supplies a DriverHistoryProvider from a Context alone. provide() resolves the Context provider
 * each time and passes it through the static helper to
 * ProvidersModule.provideDriverHistoryProvider. A null result there raises a NullPointerException,
 * and get() forwards to provide().
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * DriverHistoryProvider is a parameter of both the DriverCalcSync and DriverHistorySync module
 * methods, whose factories take it through a provider.
 */
public final class ProvideDriverHistoryProviderFactory implements Factory {
  private final Provider<Context> contextProvider;

  public ProvideDriverHistoryProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public DriverHistoryProvider provide() {
    return provideDriverHistoryProvider(contextProvider.get());
  }

  public static ProvideDriverHistoryProviderFactory create(Provider<Context> contextProvider) {
    return new ProvideDriverHistoryProviderFactory(contextProvider);
  }

  /**
   * The value comes from ProvidersModule.provideDriverHistoryProvider. A null result throws.
   */
  public static DriverHistoryProvider provideDriverHistoryProvider(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideDriverHistoryProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
