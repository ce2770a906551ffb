/*
 * Supplies a DriverStatusDbHelper from a Context alone. provide() resolves the Context provider on
 * every call and passes it through the static helper to
 * ProvidersModule.provideDriverStatusDbHelper. A null from the module raises a
 * NullPointerException, and get() forwards to provide().
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.DriverStatusDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideDriverStatusDbHelperFactory implements Factory {
  private final Provider<Context> contextProvider;

  public ProvideDriverStatusDbHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public DriverStatusDbHelper provide() {
    // No instance is cached here, so each call builds through the module again.
    return provideDriverStatusDbHelper(contextProvider.get());
  }

  public static ProvideDriverStatusDbHelperFactory create(Provider<Context> contextProvider) {
    return new ProvideDriverStatusDbHelperFactory(contextProvider);
  }

  /**
   * The value comes from ProvidersModule.provideDriverStatusDbHelper. A null result throws.
   */
  public static DriverStatusDbHelper provideDriverStatusDbHelper(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideDriverStatusDbHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
