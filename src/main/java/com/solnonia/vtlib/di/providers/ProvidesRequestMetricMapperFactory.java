/*
 * Supplies a RequestMetricMapper from an Android Context. get() resolves the Context and delegates
 * through provide() to ProvidersModule.provideRequestMetricMapper, which must not return null.
 * Every sync factory in this package takes a RequestMetricMapper as its sixth argument.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for RequestMetricMapper, backed by ProvidersModule.provideRequestMetricMapper.
 */
public final class ProvidesRequestMetricMapperFactory implements Factory<RequestMetricMapper> {
  private final Provider<Context> contextProvider;

  public ProvidesRequestMetricMapperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RequestMetricMapper get() {
    // Each call resolves a fresh Context and calls the module method again; nothing is kept
    // between calls.
    return provide(contextProvider.get());
  }

  public static ProvidesRequestMetricMapperFactory create(Provider<Context> contextProvider) {
    return new ProvidesRequestMetricMapperFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideRequestMetricMapper returns null.
   */
  public static RequestMetricMapper provide(Context context) {
    // Forwarding the provider argument unchanged is the only work done besides the null check.
    return Preconditions.checkNotNull(ProvidersModule.provideRequestMetricMapper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
