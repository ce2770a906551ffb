/*
 * Supplies AssetProvider to injection: get() resolves a Context and passes it through the static
 * provideAssetProvider to ProvidersModule.provideAssetProvider.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Injection factory for AssetProvider. It builds a new instance on every get().
 */
public final class AssetProviderFactory implements Factory<AssetProvider> {
  private final Provider<Context> contextProvider;

  /**
   * Only stores the provider; the Context is first requested in get().
   */
  public AssetProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AssetProvider get() {
    return provideAssetProvider(contextProvider.get());
  }

  /**
   * Same as the constructor.
   */
  public static AssetProviderFactory create(Provider<Context> contextProvider) {
    return new AssetProviderFactory(contextProvider);
  }

  /**
   * Usable directly with a Context in hand, bypassing the provider.
   */
  public static AssetProvider provideAssetProvider(Context context) {
    // Fails on a null result from the module, so callers never see null.
    return Preconditions.checkNotNull(ProvidersModule.provideAssetProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
