/*
 * Supplies the service_vbus VbusServiceFactory by forwarding a Context, preferences, a Handler,
 * SharedPreferences, the session, a VbusDeviceFactory and a VbusProcessingFactory to
 * VbusModule.provideVbusService. The two factory inputs are the types VbusEngineFactory and
 * VbusServiceImplFactory supply, so this binding depends on both. Because this class shares its
 * simple name with its product, the product type is written with its full package name throughout;
 * importing it would clash with this class.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusProcessingFactory;
import com.solnonia.vtlib.vbus.connection.VbusDeviceFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies com.solnonia.vtlib.services.service_vbus.VbusServiceFactory, resolving all seven dependencies each time get() is called.
 */
public final class VbusServiceFactory implements Factory<com.solnonia.vtlib.services.service_vbus.VbusServiceFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<Handler> handlerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<IUserSession> sessionProvider;

  private final Provider<VbusDeviceFactory> vbusEngineProvider;

  private final Provider<VbusProcessingFactory> vbusServiceImplProvider;

  public VbusServiceFactory(Provider<Context> contextProvider,
      Provider<VtDevicePreferences> preferencesProvider, Provider<Handler> handlerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<IUserSession> sessionProvider,
      Provider<VbusDeviceFactory> vbusEngineProvider,
      Provider<VbusProcessingFactory> vbusServiceImplProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.handlerProvider = handlerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.sessionProvider = sessionProvider;
    this.vbusEngineProvider = vbusEngineProvider;
    this.vbusServiceImplProvider = vbusServiceImplProvider;
  }

  @Override
  public com.solnonia.vtlib.services.service_vbus.VbusServiceFactory get() {
    // Providers are resolved in parameter order before the module runs; vbusEngineProvider fills
    // vbusDeviceFactory and vbusServiceImplProvider fills vbusProcessingFactory.
    return provideVbusService(contextProvider.get(), preferencesProvider.get(), handlerProvider.get(), sharedPreferencesProvider.get(), sessionProvider.get(), vbusEngineProvider.get(), vbusServiceImplProvider.get());
  }

  public static VbusServiceFactory create(Provider<Context> contextProvider,
      Provider<VtDevicePreferences> preferencesProvider, Provider<Handler> handlerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<IUserSession> sessionProvider,
      Provider<VbusDeviceFactory> vbusEngineProvider,
      Provider<VbusProcessingFactory> vbusServiceImplProvider) {
    // Returns a new factory on every call; the providers are stored unresolved until get().
    return new VbusServiceFactory(contextProvider, preferencesProvider, handlerProvider, sharedPreferencesProvider, sessionProvider, vbusEngineProvider, vbusServiceImplProvider);
  }

  /**
   * Delegates construction to VbusModule and fails fast if that returns null, so callers
   * of get() never see a null controller.
   */
  public static com.solnonia.vtlib.services.service_vbus.VbusServiceFactory provideVbusService(Context context,
      VtDevicePreferences preferences, Handler vbusHandler, SharedPreferences sharedPreferences,
      IUserSession userSession, VbusDeviceFactory vbusDeviceFactory,
      VbusProcessingFactory vbusProcessingFactory) {
    // The returned object is not cached here, so repeated get() calls each invoke the module
    // again.
    return Preconditions.checkNotNull(
        VbusModule.provideVbusService(context, preferences, vbusHandler, sharedPreferences, userSession, vbusDeviceFactory, vbusProcessingFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
