/*
 * Supplies a JobSiteMapper by resolving a Context from the stored provider in get(). The Context
 * goes to provide(), which calls ProvidersModule.provideJobSiteMapper and throws
 * NullPointerException with a fixed message on a null result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for JobSiteMapper, backed by ProvidersModule.provideJobSiteMapper.
 */
public final class ProvidesJobSiteMapperFactory implements Factory<JobSiteMapper> {
  /**
   * Final and set once in the constructor; the same provider serves every later get().
   */
  private final Provider<Context> contextProvider;

  public ProvidesJobSiteMapperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public JobSiteMapper get() {
    return provide(contextProvider.get());
  }

  public static ProvidesJobSiteMapperFactory create(Provider<Context> contextProvider) {
    return new ProvidesJobSiteMapperFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideJobSiteMapper returns null.
   */
  public static JobSiteMapper provide(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideJobSiteMapper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
