/*
 * Supplies a RequestDataMetricMapper from an Android Context. get() resolves the Context through
 * the stored provider each time and passes it to provide(), which calls
 * ProvidersModule.provideRequestDataMetricMapper and throws NullPointerException if that returns
 * null.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.RequestDataMetricMapper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for RequestDataMetricMapper, backed by ProvidersModule.provideRequestDataMetricMapper.
 */
public final class ProvidesRequestDataMetricMapperFactory implements Factory<RequestDataMetricMapper> {
  private final Provider<Context> contextProvider;

  public ProvidesRequestDataMetricMapperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RequestDataMetricMapper get() {
    // No result is cached, so repeated calls invoke the module method repeatedly.
    return provide(contextProvider.get());
  }

  public static ProvidesRequestDataMetricMapperFactory create(Provider<Context> contextProvider) {
    // Static alternative to the constructor with identical effect.
    return new ProvidesRequestDataMetricMapperFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideRequestDataMetricMapper returns null.
   */
  public static RequestDataMetricMapper provide(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideRequestDataMetricMapper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
