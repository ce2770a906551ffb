/*
 * Supplies a ConnectionDurationCalculator: get() resolves the connection status database helper
 * and passes it to the static provideConnectionDurationCalculator, which calls the module and
 * rejects a null result.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.util.ConnectionDurationCalculator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies ConnectionDurationCalculator, built by AppModule.provideConnectionDurationCalculator from the connection
 * status database helper.
 */
public final class UtilHelperFactory implements Factory<ConnectionDurationCalculator> {
  /**
   * Read once per get() call. The factory keeps no calculator, so each get() calls the module
   * again unless the component wraps this factory in a caching provider.
   */
  private final Provider<DeviceManagerConnectionStatusDbHelper> helperSourceProvider;

  public UtilHelperFactory(
      Provider<DeviceManagerConnectionStatusDbHelper> helperSourceProvider) {
    this.helperSourceProvider = helperSourceProvider;
  }

  @Override
  public ConnectionDurationCalculator get() {
    return provideConnectionDurationCalculator(helperSourceProvider.get());
  }

  public static UtilHelperFactory create(
      Provider<DeviceManagerConnectionStatusDbHelper> helperSourceProvider) {
    return new UtilHelperFactory(helperSourceProvider);
  }

  /**
   * Usable without a factory instance when the helper is already at hand. A null module result
   * raises NullPointerException.
   */
  public static ConnectionDurationCalculator provideConnectionDurationCalculator(
      DeviceManagerConnectionStatusDbHelper helperSource) {
    // Delegates to the module method of the same name.
    return Preconditions.checkNotNull(AppModule.provideConnectionDurationCalculator(helperSource), "Cannot return null from a non-@Nullable @Provides method");
  }
}
