/*
 * Bridges a Context provider to ProvidersModule. get and provide read the Context from the stored
 * provider only when they are called, then pass it to provideDataStore, whose non-null check
 * guards the module's result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that builds a WorkOrderMediaDbHelperProvider from a Context through
 * ProvidersModule.provideWorkOrderMediaDbHelperProvider. A new instance comes from each call, and nothing is
 * cached here.
 */
public final class ContextFactory implements Factory {
  private final javax.inject.Provider<Context> contextProvider;

  @Override
  public Object get() {
    return provide();
  }

  public ContextFactory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelperProvider provide() {
    return provideDataStore(contextProvider.get());
  }

  public static ContextFactory create(javax.inject.Provider<Context> contextProvider) {
    return new ContextFactory(contextProvider);
  }

  /**
   * Static, so a caller already holding a Context can build the helper provider without a factory
   * instance. A null from ProvidersModule throws NullPointerException with the message shown.
   */
  public static com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelperProvider provideDataStore(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideWorkOrderMediaDbHelperProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
