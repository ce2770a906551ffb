/*
 * Supplies a UserPreferenceProvider from an Android Context. get() resolves the Context each time
 * and passes it to provide(), which delegates to ProvidersModule.provideUserPreferenceProvider and
 * rejects a null result with NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for UserPreferenceProvider, backed by ProvidersModule.provideUserPreferenceProvider.
 */
public final class ProvidesUserPreferenceProviderFactory implements Factory<UserPreferenceProvider> {
  /**
   * Final and set once; consulted on every get().
   */
  private final Provider<Context> contextProvider;

  public ProvidesUserPreferenceProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserPreferenceProvider get() {
    // The UserPreferenceProvider produced here is what the UserPreferenceSync factory in this
    // package takes as its fifth argument.
    return provide(contextProvider.get());
  }

  public static ProvidesUserPreferenceProviderFactory create(Provider<Context> contextProvider) {
    // Static alternative to the constructor with identical effect.
    return new ProvidesUserPreferenceProviderFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if provideUserPreferenceProvider returns null.
   */
  public static UserPreferenceProvider provide(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideUserPreferenceProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
