/*
 * Supplies a TerminalMapper from an Android Context. get() resolves the Context and passes it to
 * provide(), which calls ProvidersModule.provideTerminalMapper and throws NullPointerException on
 * null. A TerminalMapper is the fifth argument of the TerminalSync factory in this package.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for TerminalMapper, backed by ProvidersModule.provideTerminalMapper.
 */
public final class ProvidesTerminalMapperFactory implements Factory<TerminalMapper> {
  /**
   * Final, assigned once; resolved again on every get().
   */
  private final Provider<Context> contextProvider;

  public ProvidesTerminalMapperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TerminalMapper get() {
    return provide(contextProvider.get());
  }

  public static ProvidesTerminalMapperFactory create(Provider<Context> contextProvider) {
    // Static alternative to the constructor with identical effect.
    return new ProvidesTerminalMapperFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideTerminalMapper returns null.
   */
  public static TerminalMapper provide(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideTerminalMapper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
