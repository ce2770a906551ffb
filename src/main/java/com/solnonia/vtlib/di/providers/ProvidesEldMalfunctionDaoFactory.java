/*
 * Supplies an EldMalfunctionDao built from an Android Context. get() pulls a Context from the
 * stored provider and hands it to the static provide(), which calls
 * ProvidersModule.provideEldMalfunctionDao and rejects a null result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for EldMalfunctionDao, backed by ProvidersModule.provideEldMalfunctionDao.
 */
public final class ProvidesEldMalfunctionDaoFactory implements Factory<EldMalfunctionDao> {
  /**
   * Queried again on every get(), so the Context is resolved when an instance is requested, not
   * when the factory is built.
   */
  private final Provider<Context> contextProvider;

  public ProvidesEldMalfunctionDaoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EldMalfunctionDao get() {
    return provide(contextProvider.get());
  }

  public static ProvidesEldMalfunctionDaoFactory create(Provider<Context> contextProvider) {
    return new ProvidesEldMalfunctionDaoFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideEldMalfunctionDao returns null.
   */
  public static EldMalfunctionDao provide(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideEldMalfunctionDao(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
