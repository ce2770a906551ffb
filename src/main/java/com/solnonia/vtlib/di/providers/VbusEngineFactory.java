/*
 * Produces a VbusDeviceFactory by resolving six providers (session, connection-status DB helper,
 * device preferences, data reader factory, malfunction DAO and event factory) and passing them to
 * VbusModule.provideVbusDeviceFactory. The DataReaderFactory it needs is the type
 * VbusManagerFactory supplies, and its product is the type VbusServiceFactory takes through
 * vbusEngineProvider. Only the providers are stored, so each get() repeats every lookup and the
 * module call.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;
import com.solnonia.vtlib.vbus.connection.VbusDeviceFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VbusEngineFactory implements Factory<VbusDeviceFactory> {
  private final Provider<IUserSession> sessionProvider;

  private final Provider<DeviceManagerConnectionStatusDbHelper> connStatusDbHelperProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<DataReaderFactory> dataReaderFactoryProvider;

  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  private final Provider<EventFactory> eventFactoryProvider;

  public VbusEngineFactory(Provider<IUserSession> sessionProvider,
      Provider<DeviceManagerConnectionStatusDbHelper> connStatusDbHelperProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<DataReaderFactory> dataReaderFactoryProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<EventFactory> eventFactoryProvider) {
    this.sessionProvider = sessionProvider;
    this.connStatusDbHelperProvider = connStatusDbHelperProvider;
    this.preferencesProvider = preferencesProvider;
    this.dataReaderFactoryProvider = dataReaderFactoryProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.eventFactoryProvider = eventFactoryProvider;
  }

  @Override
  public VbusDeviceFactory get() {
    // Each provider is asked once per get(), in the static method's parameter order; a provider
    // that throws stops construction before the module is called.
    return provideVbusDeviceFactory(sessionProvider.get(), connStatusDbHelperProvider.get(), preferencesProvider.get(), dataReaderFactoryProvider.get(), eldMalfunctionDaoProvider.get(), eventFactoryProvider.get());
  }

  public static VbusEngineFactory create(Provider<IUserSession> sessionProvider,
      Provider<DeviceManagerConnectionStatusDbHelper> connStatusDbHelperProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<DataReaderFactory> dataReaderFactoryProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<EventFactory> eventFactoryProvider) {
    // create only forwards to the constructor; the providers are kept unresolved, so nothing is
    // looked up until get() runs.
    return new VbusEngineFactory(sessionProvider, connStatusDbHelperProvider, preferencesProvider, dataReaderFactoryProvider, eldMalfunctionDaoProvider, eventFactoryProvider);
  }

  /**
   * Delegates to VbusModule.provideVbusDeviceFactory. A null result throws here, with the given
   * message, instead of being passed on.
   */
  public static VbusDeviceFactory provideVbusDeviceFactory(IUserSession userSession,
      DeviceManagerConnectionStatusDbHelper deviceManagerConnectionStatusDbHelper,
      VtDevicePreferences preferences, DataReaderFactory dataReaderFactory,
      EldMalfunctionDao eldMalfunctionDao, EventFactory eventFactory) {
    return Preconditions.checkNotNull(
        VbusModule.provideVbusDeviceFactory(userSession, deviceManagerConnectionStatusDbHelper, preferences, dataReaderFactory, eldMalfunctionDao, eventFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
