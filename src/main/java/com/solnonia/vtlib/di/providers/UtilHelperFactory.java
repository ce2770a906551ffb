package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.util.ConnectionDurationCalculator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies ConnectionDurationCalculator, built by AppModule.provideHelperUtil from the connection
 * status database helper.
 */
public final class UtilHelperFactory implements Factory<ConnectionDurationCalculator> {
  private final Provider<DeviceManagerConnectionStatusDbHelper> helperSourceProvider;

  public UtilHelperFactory(
      Provider<DeviceManagerConnectionStatusDbHelper> helperSourceProvider) {
    this.helperSourceProvider = helperSourceProvider;
  }

  @Override
  public ConnectionDurationCalculator get() {
    // The helper is resolved on every call, so each calculator gets whatever instance that
    // provider hands out at the time.
    return provideUtilHelper(helperSourceProvider.get());
  }

  public static UtilHelperFactory create(
      Provider<DeviceManagerConnectionStatusDbHelper> helperSourceProvider) {
    return new UtilHelperFactory(helperSourceProvider);
  }

  public static ConnectionDurationCalculator provideUtilHelper(
      DeviceManagerConnectionStatusDbHelper helperSource) {
    // The module method is named provideHelperUtil while this one is provideUtilHelper; both names
    // must stay as they are for the call to resolve.
    return Preconditions.checkNotNull(AppModule.provideHelperUtil(helperSource), "Cannot return null from a non-@Nullable @Provides method");
  }
}
