/*
 * Supplies a WebPageCacheProvider from an Android Context. get() resolves the Context each time
 * and passes it to provide(), which delegates to ProvidersModule.provideWebPageCacheProvider and
 * throws NullPointerException with a fixed message if that returns null.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for WebPageCacheProvider, backed by ProvidersModule.provideWebPageCacheProvider.
 */
public final class ProvidesWebPageCacheProviderFactory implements Factory<WebPageCacheProvider> {
  /**
   * Final and set once; the same provider serves every get().
   */
  private final Provider<Context> contextProvider;

  public ProvidesWebPageCacheProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WebPageCacheProvider get() {
    // Each call resolves a fresh Context and invokes the module method again.
    return provide(contextProvider.get());
  }

  public static ProvidesWebPageCacheProviderFactory create(Provider<Context> contextProvider) {
    // Static alternative to the constructor with identical effect.
    return new ProvidesWebPageCacheProviderFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideWebPageCacheProvider returns null.
   */
  public static WebPageCacheProvider provide(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideWebPageCacheProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
