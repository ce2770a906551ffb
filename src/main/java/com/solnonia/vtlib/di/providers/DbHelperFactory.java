/*
 * Produces DeviceManagerConnectionStatusDbHelper objects. get() resolves a Context from the stored
 * provider, then the static provideDbHelper delegates to ProvidersModule, which constructs a fresh
 * helper from that context each time.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DbHelperFactory implements Factory<DeviceManagerConnectionStatusDbHelper> {
  private final Provider<Context> contextProvider;

  public DbHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceManagerConnectionStatusDbHelper get() {
    return provideDbHelper(contextProvider.get());
  }

  public static DbHelperFactory create(Provider<Context> contextProvider) {
    return new DbHelperFactory(contextProvider);
  }

  /**
   * Wraps the module call in a null check, so a null helper surfaces as a NullPointerException
   * here instead of later where the helper is used.
   */
  public static DeviceManagerConnectionStatusDbHelper provideDbHelper(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideDeviceManagerConnectionStatusDbHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
