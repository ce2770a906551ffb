/*
 * Supplies a VtAccountMapper from an Android Context. get() resolves the Context through its
 * provider on each call and passes it to provide(), which calls
 * ProvidersModule.provideVtAccountMapper and rejects a null result with NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for VtAccountMapper, backed by ProvidersModule.provideVtAccountMapper.
 */
public final class ProvidesVtAccountMapperFactory implements Factory<VtAccountMapper> {
  /**
   * Final and set once; consulted again on every get().
   */
  private final Provider<Context> contextProvider;

  public ProvidesVtAccountMapperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VtAccountMapper get() {
    // Nothing is cached, so each call reaches the module method.
    return provide(contextProvider.get());
  }

  public static ProvidesVtAccountMapperFactory create(Provider<Context> contextProvider) {
    // Static alternative to the constructor with identical effect.
    return new ProvidesVtAccountMapperFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideVtAccountMapper returns null.
   */
  public static VtAccountMapper provide(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideVtAccountMapper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
