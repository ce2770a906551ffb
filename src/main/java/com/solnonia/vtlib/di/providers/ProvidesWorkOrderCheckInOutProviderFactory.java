/*
 * Supplies a WorkOrderCheckInOutProvider from an Android Context. get() resolves the Context
 * through the stored provider on every call and passes it to provide(), which calls
 * ProvidersModule.provideWorkOrderCheckInOutProvider and turns a null result into a
 * NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for WorkOrderCheckInOutProvider, backed by ProvidersModule.provideWorkOrderCheckInOutProvider.
 */
public final class ProvidesWorkOrderCheckInOutProviderFactory implements Factory<WorkOrderCheckInOutProvider> {
  /**
   * Final and set once in the constructor; reused by every get().
   */
  private final Provider<Context> contextProvider;

  public ProvidesWorkOrderCheckInOutProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WorkOrderCheckInOutProvider get() {
    // No instance is held between calls, so each call runs the module method again.
    return provide(contextProvider.get());
  }

  public static ProvidesWorkOrderCheckInOutProviderFactory create(Provider<Context> contextProvider) {
    // Static alternative to the constructor with identical effect.
    return new ProvidesWorkOrderCheckInOutProviderFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideWorkOrderCheckInOutProvider returns null.
   */
  public static WorkOrderCheckInOutProvider provide(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideWorkOrderCheckInOutProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
