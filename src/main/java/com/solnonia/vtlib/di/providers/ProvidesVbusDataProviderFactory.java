/*
 * Supplies a VbusDataProvider from an Android Context. get() resolves the Context and passes it to
 * provide(), which calls ProvidersModule.provideVbusDataProvider and throws NullPointerException
 * if that returns null. The VbusDataSync factory in this package takes a VbusDataProvider as its
 * fifth argument.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for VbusDataProvider, backed by ProvidersModule.provideVbusDataProvider.
 */
public final class ProvidesVbusDataProviderFactory implements Factory<VbusDataProvider> {
  /**
   * Final and set once; re-queried on every get().
   */
  private final Provider<Context> contextProvider;

  public ProvidesVbusDataProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VbusDataProvider get() {
    return provide(contextProvider.get());
  }

  public static ProvidesVbusDataProviderFactory create(Provider<Context> contextProvider) {
    // Static alternative to the constructor with identical effect.
    return new ProvidesVbusDataProviderFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideVbusDataProvider returns null.
   */
  public static VbusDataProvider provide(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideVbusDataProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
