/*
 * Supplies a VbusProcessingFactory by resolving eight providers (asset provider, connection-status
 * DB helper, device preferences, malfunction DAO, event factory, integration points publisher,
 * sync helper and vbus data provider) and handing them to VbusModule.provideVbusProcessingFactory.
 * Its product is the type VbusServiceFactory receives through vbusServiceImplProvider. The
 * constructor, create, get and the static method all take the dependencies in one shared order,
 * and get() reads every provider on each call without caching the result.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.services.service_vbus.VbusProcessingFactory;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VbusServiceImplFactory implements Factory<VbusProcessingFactory> {
  /**
   * Holds a Provider<AssetProvider>, not an AssetProvider; the asset provider itself is only
   * obtained when get() calls assetProvider.get().
   */
  private final Provider<AssetProvider> assetProvider;

  private final Provider<DeviceManagerConnectionStatusDbHelper> connStatusDbHelperProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  private final Provider<EventFactory> eventFactoryProvider;

  private final Provider<IntegrationPointsPublisher> integrationPublisherProvider;

  private final Provider<SyncHelper> syncHelperProvider;

  /**
   * Likewise a Provider<VbusDataProvider>, resolved last in get().
   */
  private final Provider<VbusDataProvider> vbusDataProvider;

  /**
   * The argument order must match provideVbusProcessingFactory, where the publisher and sync helper come
   * before the vbus data provider.
   */
  public VbusServiceImplFactory(Provider<AssetProvider> assetProvider,
      Provider<DeviceManagerConnectionStatusDbHelper> connStatusDbHelperProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<EventFactory> eventFactoryProvider,
      Provider<IntegrationPointsPublisher> integrationPublisherProvider,
      Provider<SyncHelper> syncHelperProvider, Provider<VbusDataProvider> vbusDataProvider) {
    this.assetProvider = assetProvider;
    this.connStatusDbHelperProvider = connStatusDbHelperProvider;
    this.preferencesProvider = preferencesProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.eventFactoryProvider = eventFactoryProvider;
    this.integrationPublisherProvider = integrationPublisherProvider;
    this.syncHelperProvider = syncHelperProvider;
    this.vbusDataProvider = vbusDataProvider;
  }

  @Override
  public VbusProcessingFactory get() {
    // Resolution follows the fields' declaration order; if any provider throws, the later ones are
    // not asked and the module is never called.
    return provideVbusProcessingFactory(assetProvider.get(), connStatusDbHelperProvider.get(), preferencesProvider.get(), eldMalfunctionDaoProvider.get(), eventFactoryProvider.get(), integrationPublisherProvider.get(), syncHelperProvider.get(), vbusDataProvider.get());
  }

  public static VbusServiceImplFactory create(Provider<AssetProvider> assetProvider,
      Provider<DeviceManagerConnectionStatusDbHelper> connStatusDbHelperProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<EventFactory> eventFactoryProvider,
      Provider<IntegrationPointsPublisher> integrationPublisherProvider,
      Provider<SyncHelper> syncHelperProvider, Provider<VbusDataProvider> vbusDataProvider) {
    // Every parameter has a distinct type, so a call that mixes up the order fails to compile
    // rather than silently swapping dependencies.
    return new VbusServiceImplFactory(assetProvider, connStatusDbHelperProvider, preferencesProvider, eldMalfunctionDaoProvider, eventFactoryProvider, integrationPublisherProvider, syncHelperProvider, vbusDataProvider);
  }

  /**
   * Delegates to VbusModule.provideVbusProcessingFactory and throws if the result is null.
   */
  public static VbusProcessingFactory provideVbusProcessingFactory(AssetProvider assetProvider,
      DeviceManagerConnectionStatusDbHelper deviceManagerConnectionStatusDbHelper,
      VtDevicePreferences preferences, EldMalfunctionDao eldMalfunctionDao,
      EventFactory eventFactory, IntegrationPointsPublisher integrationPointsPublisher,
      SyncHelper syncHelper, VbusDataProvider vbusDataProvider) {
    // A null from VbusModule becomes a NullPointerException with the given message, so get() never
    // yields null.
    return Preconditions.checkNotNull(
        VbusModule.provideVbusProcessingFactory(assetProvider, deviceManagerConnectionStatusDbHelper, preferences, eldMalfunctionDao, eventFactory, integrationPointsPublisher, syncHelper, vbusDataProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
