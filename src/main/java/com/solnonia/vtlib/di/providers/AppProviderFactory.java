/*
 * Builds a UserSessionManager for dependency injection from seventeen dependency providers,
 * passing their current values to AppModule.provideUserSessionManager. The constructor and create
 * only store the providers, and nothing is resolved until get(). get() reads one value from every
 * provider and passes them in a fixed order to the static provideUserSessionManager, which calls
 * the module and rejects a null result. The static method can also be called directly with
 * ready-made arguments, without going through the providers.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.api.AccountPropertyRequest;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.viewmodel.UserSessionFactory;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.AssetStatusSync;
import com.solnonia.vtlib.util.DriverDailyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the UserSessionManager binding by delegating to AppModule.provideUserSessionManager; each get()
 * resolves all seventeen dependencies anew, so nothing is cached here and any scoping must come
 * from the component that wraps this factory.
 */
public final class AppProviderFactory implements Factory<UserSessionManager> {
  /**
   * Supplies the Context, the first argument of every module call. Each provider below is read
   * once per get() call, in declaration order.
   */
  private final Provider<Context> contextProvider;

  /**
   * Supplies the AccountPropertyRequest passed as appConfig. Field names here follow the module
   * parameter names rather than the types, so match arguments by type when editing.
   */
  private final Provider<AccountPropertyRequest> appConfigProvider;

  private final Provider<AccountHelper> authConfigProvider;

  private final Provider<AccountPropertyReader> accountPropertyReaderProvider;

  private final Provider<AppUtils> appUtilsProvider;

  private final Provider<AssetStatusSync> assetStatusSyncProvider;

  private final Provider<DriverDailyManager> driverDailyManagerProvider;

  private final Provider<DriverHistoryProvider> driverHistoryProvider;

  private final Provider<AssetManager> assetManagerProvider;

  /**
   * Supplies the EventFactory passed as the module's data parameter.
   */
  private final Provider<EventFactory> dataProvider;

  private final Provider<IntegrationPointsPublisher> integrationPublisherProvider;

  private final Provider<VtAccountMapper> vtAccountMapperProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<SyncHelper> syncHelperProvider;

  private final Provider<UserDbHelper> userDbHelperProvider;

  /**
   * Supplies the UserSessionFactory passed next to last. Like every dependency here it is resolved
   * again on each get(), so whether the same object comes back depends on that provider.
   */
  private final Provider<UserSessionFactory> userSessionFactoryProvider;

  private final Provider<VtDevicePreferences> devicePreferencesProvider;

  /**
   * Only stores the providers. None is called or checked here, so a provider that cannot yield a
   * value fails only when get() first calls it.
   */
  public AppProviderFactory(Provider<Context> contextProvider,
      Provider<AccountPropertyRequest> appConfigProvider,
      Provider<AccountHelper> authConfigProvider,
      Provider<AccountPropertyReader> accountPropertyReaderProvider, Provider<AppUtils> appUtilsProvider,
      Provider<AssetStatusSync> assetStatusSyncProvider, Provider<DriverDailyManager> driverDailyManagerProvider,
      Provider<DriverHistoryProvider> driverHistoryProvider, Provider<AssetManager> assetManagerProvider,
      Provider<EventFactory> dataProvider,
      Provider<IntegrationPointsPublisher> integrationPublisherProvider,
      Provider<VtAccountMapper> vtAccountMapperProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<SyncHelper> syncHelperProvider, Provider<UserDbHelper> userDbHelperProvider, Provider<UserSessionFactory> userSessionFactoryProvider, Provider<VtDevicePreferences> devicePreferencesProvider) {
    this.contextProvider = contextProvider;
    this.appConfigProvider = appConfigProvider;
    this.authConfigProvider = authConfigProvider;
    this.accountPropertyReaderProvider = accountPropertyReaderProvider;
    this.appUtilsProvider = appUtilsProvider;
    this.assetStatusSyncProvider = assetStatusSyncProvider;
    this.driverDailyManagerProvider = driverDailyManagerProvider;
    this.driverHistoryProvider = driverHistoryProvider;
    this.assetManagerProvider = assetManagerProvider;
    this.dataProvider = dataProvider;
    this.integrationPublisherProvider = integrationPublisherProvider;
    this.vtAccountMapperProvider = vtAccountMapperProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.syncHelperProvider = syncHelperProvider;
    this.userDbHelperProvider = userDbHelperProvider;
    this.userSessionFactoryProvider = userSessionFactoryProvider;
    this.devicePreferencesProvider = devicePreferencesProvider;
  }

  /**
   * Java evaluates arguments left to right, so the seventeen lookups run in the order written,
   * from context to devicePreferences. If one throws, the later ones are not called and the module
   * method is never reached.
   */
  @Override
  public UserSessionManager get() {
    // Argument order must match provideUserSessionManager exactly; several parameters share no type ordering
    // rule, so swapping two providers of different types fails to compile, but the list must be
    // kept in step with AppModule.provideUserSessionManager whenever that signature changes.
    return provideUserSessionManager(contextProvider.get(), appConfigProvider.get(), authConfigProvider.get(), accountPropertyReaderProvider.get(), appUtilsProvider.get(), assetStatusSyncProvider.get(), driverDailyManagerProvider.get(), driverHistoryProvider.get(), assetManagerProvider.get(), dataProvider.get(), integrationPublisherProvider.get(), vtAccountMapperProvider.get(), sharedPreferencesProvider.get(), syncHelperProvider.get(), userDbHelperProvider.get(), userSessionFactoryProvider.get(), devicePreferencesProvider.get());
  }

  /**
   * Static equivalent of the constructor. Its parameter list and the pass-through to the
   * constructor must keep the same order as the fields.
   */
  public static AppProviderFactory create(Provider<Context> contextProvider,
      Provider<AccountPropertyRequest> appConfigProvider,
      Provider<AccountHelper> authConfigProvider,
      Provider<AccountPropertyReader> accountPropertyReaderProvider, Provider<AppUtils> appUtilsProvider,
      Provider<AssetStatusSync> assetStatusSyncProvider, Provider<DriverDailyManager> driverDailyManagerProvider,
      Provider<DriverHistoryProvider> driverHistoryProvider, Provider<AssetManager> assetManagerProvider,
      Provider<EventFactory> dataProvider,
      Provider<IntegrationPointsPublisher> integrationPublisherProvider,
      Provider<VtAccountMapper> vtAccountMapperProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<SyncHelper> syncHelperProvider, Provider<UserDbHelper> userDbHelperProvider, Provider<UserSessionFactory> userSessionFactoryProvider, Provider<VtDevicePreferences> devicePreferencesProvider) {
    return new AppProviderFactory(contextProvider, appConfigProvider, authConfigProvider, accountPropertyReaderProvider, appUtilsProvider, assetStatusSyncProvider, driverDailyManagerProvider, driverHistoryProvider, assetManagerProvider, dataProvider, integrationPublisherProvider, vtAccountMapperProvider, sharedPreferencesProvider, syncHelperProvider, userDbHelperProvider, userSessionFactoryProvider, devicePreferencesProvider);
  }

  /**
   * Lets callers that already hold concrete objects build a UserSessionManager directly. It adds
   * nothing beyond the AppModule call and its non-null check.
   */
  public static UserSessionManager provideUserSessionManager(Context context, AccountPropertyRequest appConfig,
      AccountHelper authConfig, AccountPropertyReader accountPropertyReader, AppUtils appUtils, AssetStatusSync assetStatusSync,
      DriverDailyManager driverDailyManager, DriverHistoryProvider driverHistory, AssetManager assetManager, EventFactory data,
      IntegrationPointsPublisher integrationPublisher, VtAccountMapper vtAccountMapper,
      SharedPreferences sharedPreferences, SyncHelper syncHelper, UserDbHelper userDbHelper, UserSessionFactory userSessionFactory, VtDevicePreferences devicePreferences) {
    // A null result from AppModule.provideUserSessionManager throws a NullPointerException here with this
    // message, so the binding is never null for injected callers.
    return Preconditions.checkNotNull(AppModule.provideUserSessionManager(context, appConfig, authConfig, accountPropertyReader, appUtils, assetStatusSync, driverDailyManager, driverHistory, assetManager, data, integrationPublisher, vtAccountMapper, sharedPreferences, syncHelper, userDbHelper, userSessionFactory, devicePreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
