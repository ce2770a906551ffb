/*
 * Supplies SharedPreferences to Dagger by handing the injected Context to
 * AppModule.provideSharedPreferences on each get().
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public SharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(contextProvider.get());
  }

  /**
   * create() builds a new factory around the given provider on every call; unlike the no-argument
   * factories there is no shared instance, since each one holds its own provider.
   */
  public static SharedPreferencesFactory create(Provider<Context> contextProvider) {
    return new SharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    return Preconditions.checkNotNull(AppModule.provideSharedPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
