/*
 * Builds LocationSettingsChecker objects for injection by resolving a Context provider on each
 * get() and passing the Context to AppModule.provideLocationSettingsChecker, with a null check.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.util.LocationSettingsChecker;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for LocationSettingsChecker that needs only a Context.
 */
public final class LocationSettingsCheckerFactory implements Factory<LocationSettingsChecker> {
  /**
   * The only dependency; the factory never keeps a Context itself, only this provider.
   */
  private final Provider<Context> contextProvider;

  public LocationSettingsCheckerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationSettingsChecker get() {
    // A new checker is built on each call from whatever Context the provider yields.
    return provideLocationSettingsChecker(contextProvider.get());
  }

  /**
   * Wraps the provider without calling it, so no Context is needed until get().
   */
  public static LocationSettingsCheckerFactory create(Provider<Context> contextProvider) {
    return new LocationSettingsCheckerFactory(contextProvider);
  }

  /**
   * Static, so a caller that already has a Context can skip the factory.
   */
  public static LocationSettingsChecker provideLocationSettingsChecker(Context context) {
    // A null from AppModule.provideLocationSettingsChecker throws NullPointerException instead of being injected.
    return Preconditions.checkNotNull(AppModule.provideLocationSettingsChecker(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
