/*
 * Supplies the DataReaderFactory that VbusEngineFactory consumes, built by
 * VbusModule.provideDataReaderFactory from a Context, device preferences and the user session.
 * Each get() resolves the three providers afresh and keeps nothing.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VbusManagerFactory implements Factory<DataReaderFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<IUserSession> sessionProvider;

  public VbusManagerFactory(Provider<Context> contextProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<IUserSession> sessionProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public DataReaderFactory get() {
    // Arguments are read in the static method's order: context, preferences, session.
    return provideDataReaderFactory(contextProvider.get(), preferencesProvider.get(), sessionProvider.get());
  }

  public static VbusManagerFactory create(Provider<Context> contextProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<IUserSession> sessionProvider) {
    return new VbusManagerFactory(contextProvider, preferencesProvider, sessionProvider);
  }

  public static DataReaderFactory provideDataReaderFactory(Context context,
      VtDevicePreferences preferences, IUserSession userSession) {
    // checkNotNull turns a null from the module into a NullPointerException with the given
    // message, so get() always returns a non-null reader factory.
    return Preconditions.checkNotNull(
        VbusModule.provideDataReaderFactory(context, preferences, userSession), "Cannot return null from a non-@Nullable @Provides method");
  }
}
