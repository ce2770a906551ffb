/*
 * Yields AssetStatusDbHelper instances. get() fetches a Context from its provider and routes it
 * through provideAssetStatusDbHelper to ProvidersModule, which builds a new helper per call.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EventLogFactory implements Factory<AssetStatusDbHelper> {
  private final Provider<Context> contextProvider;

  public EventLogFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AssetStatusDbHelper get() {
    return provideAssetStatusDbHelper(contextProvider.get());
  }

  public static EventLogFactory create(Provider<Context> contextProvider) {
    return new EventLogFactory(contextProvider);
  }

  /**
   * Callable directly with a Context. Throws NullPointerException if the module returns null.
   */
  public static AssetStatusDbHelper provideAssetStatusDbHelper(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideAssetStatusDbHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
