/*
 * Supplies a UserDbHelper from an Android Context. get() resolves the Context through its provider
 * and passes it to provide(), which calls ProvidersModule.provideUserDbHelper and throws
 * NullPointerException with a fixed message if that returns null.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for UserDbHelper, backed by ProvidersModule.provideUserDbHelper.
 */
public final class ProvidesUserDbHelperFactory implements Factory<UserDbHelper> {
  /**
   * A UserDbHelper built here is the fifth argument of the UserSync factory in this package.
   */
  private final Provider<Context> contextProvider;

  public ProvidesUserDbHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserDbHelper get() {
    // Resolves the Context anew on each call; nothing is cached.
    return provide(contextProvider.get());
  }

  public static ProvidesUserDbHelperFactory create(Provider<Context> contextProvider) {
    return new ProvidesUserDbHelperFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideUserDbHelper returns null.
   */
  public static UserDbHelper provide(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideUserDbHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
