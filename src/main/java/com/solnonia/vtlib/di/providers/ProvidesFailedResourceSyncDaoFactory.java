/*
 * Supplies a FailedResourceSyncDao from an Android Context. get() resolves the Context through its
 * provider on every call and passes it to provide(), which delegates to
 * ProvidersModule.provideFailedResourceSyncDao and rejects null.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for FailedResourceSyncDao, backed by ProvidersModule.provideFailedResourceSyncDao.
 */
public final class ProvidesFailedResourceSyncDaoFactory implements Factory<FailedResourceSyncDao> {
  private final Provider<Context> contextProvider;

  public ProvidesFailedResourceSyncDaoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FailedResourceSyncDao get() {
    // Nothing is cached, so every call reaches the module method with a freshly resolved Context.
    return provide(contextProvider.get());
  }

  public static ProvidesFailedResourceSyncDaoFactory create(Provider<Context> contextProvider) {
    // Static alternative to the constructor with identical effect.
    return new ProvidesFailedResourceSyncDaoFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideFailedResourceSyncDao returns null.
   */
  public static FailedResourceSyncDao provide(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideFailedResourceSyncDao(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
