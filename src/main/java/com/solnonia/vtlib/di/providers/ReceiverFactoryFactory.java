/*
 * Supplies ReceiverFactory objects for dependency injection by resolving fourteen providers and
 * handing the results, in one fixed order, to AppModule.provideReceiverFactory. The constructor
 * and create only record the providers. get resolves all fourteen and calls the static
 * provideReceiverFactory, which rejects a null module result. The field, constructor, get and
 * module argument orders all match, so adding or moving a dependency means changing all four
 * places together. Nothing but the provider references is kept between calls.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.viewmodel.ReceiverFactory;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.AssetStatusSync;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.UserUtils;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for ReceiverFactory, delegating to AppModule.provideReceiverFactory with fourteen
 * dependencies.
 */
public final class ReceiverFactoryFactory implements Factory<ReceiverFactory> {
  /**
   * First argument; all fourteen fields are assigned once in the constructor and read only inside
   * get().
   */
  private final Provider<Context> contextProvider;

  /**
   * Named appComponentProvider but supplies the UserSessionManager, the second argument.
   */
  private final Provider<UserSessionManager> appComponentProvider;

  private final Provider<AccountPropertyReader> utilConfigProvider;

  /**
   * Supplies the AssetProvider, fourth; the next four fields carry the VtAccountMapper,
   * AssetManager, DriverDailyManager and DriverHistoryProvider, in that order.
   */
  private final Provider<AssetProvider> cacheProvider;

  private final Provider<VtAccountMapper> recordProvider;

  private final Provider<AssetManager> settingsProvider;

  private final Provider<DriverDailyManager> utilProvider;

  private final Provider<DriverHistoryProvider> tableProvider;

  /**
   * Supplies the AppUtils, ninth; ServerAuthenticatorFactory in this package takes the same type.
   */
  private final Provider<AppUtils> utilFlagProvider;

  /**
   * Named clockProvider but supplies the AssetStatusSync, the tenth argument.
   */
  private final Provider<AssetStatusSync> clockProvider;

  private final Provider<UserUtils> converterProvider;

  /**
   * Gson for the module, twelfth argument; whether it is shared with TerminalApiFactory depends on
   * how this provider is bound.
   */
  private final Provider<Gson> gsonProvider;

  private final Provider<IntegrationPointsPublisher> publisherProvider;

  /**
   * Supplies the SyncHelper, last argument; SyncHelperFactory in this package builds that type,
   * and if it backs this provider, each get() here also builds a new SyncHelper.
   */
  private final Provider<SyncHelper> componentProvider;

  /**
   * Keeps the providers and calls none of them, so a factory can be built before any dependency is
   * available.
   */
  public ReceiverFactoryFactory(Provider<Context> contextProvider,
      Provider<UserSessionManager> appComponentProvider,
      Provider<AccountPropertyReader> utilConfigProvider,
      Provider<AssetProvider> cacheProvider,
      Provider<VtAccountMapper> recordProvider,
      Provider<AssetManager> settingsProvider,
      Provider<DriverDailyManager> utilProvider,
      Provider<DriverHistoryProvider> tableProvider, Provider<AppUtils> utilFlagProvider,
      Provider<AssetStatusSync> clockProvider, Provider<UserUtils> converterProvider,
      Provider<Gson> gsonProvider, Provider<IntegrationPointsPublisher> publisherProvider,
      Provider<SyncHelper> componentProvider) {
    this.contextProvider = contextProvider;
    this.appComponentProvider = appComponentProvider;
    this.utilConfigProvider = utilConfigProvider;
    this.cacheProvider = cacheProvider;
    this.recordProvider = recordProvider;
    this.settingsProvider = settingsProvider;
    this.utilProvider = utilProvider;
    this.tableProvider = tableProvider;
    this.utilFlagProvider = utilFlagProvider;
    this.clockProvider = clockProvider;
    this.converterProvider = converterProvider;
    this.gsonProvider = gsonProvider;
    this.publisherProvider = publisherProvider;
    this.componentProvider = componentProvider;
  }

  /**
   * Trace: one get() makes fourteen provider calls followed by one AppModule call, so three get()
   * calls make forty-two provider calls.
   */
  @Override
  public ReceiverFactory get() {
    // Each call resolves all fourteen providers before construction, so any provider that throws
    // aborts the whole build. Nothing is cached between calls.
    return provideReceiverFactory(contextProvider.get(), appComponentProvider.get(), utilConfigProvider.get(), cacheProvider.get(), recordProvider.get(), settingsProvider.get(), utilProvider.get(), tableProvider.get(), utilFlagProvider.get(), clockProvider.get(), converterProvider.get(), gsonProvider.get(), publisherProvider.get(), componentProvider.get());
  }

  /**
   * Static entry used by the component; it only wraps the providers and resolves none of them
   * until get().
   */
  public static ReceiverFactoryFactory create(Provider<Context> contextProvider,
      Provider<UserSessionManager> appComponentProvider,
      Provider<AccountPropertyReader> utilConfigProvider,
      Provider<AssetProvider> cacheProvider,
      Provider<VtAccountMapper> recordProvider,
      Provider<AssetManager> settingsProvider,
      Provider<DriverDailyManager> utilProvider,
      Provider<DriverHistoryProvider> tableProvider, Provider<AppUtils> utilFlagProvider,
      Provider<AssetStatusSync> clockProvider, Provider<UserUtils> converterProvider,
      Provider<Gson> gsonProvider, Provider<IntegrationPointsPublisher> publisherProvider,
      Provider<SyncHelper> componentProvider) {
    return new ReceiverFactoryFactory(contextProvider, appComponentProvider, utilConfigProvider, cacheProvider, recordProvider, settingsProvider, utilProvider, tableProvider, utilFlagProvider, clockProvider, converterProvider, gsonProvider, publisherProvider, componentProvider);
  }

  /**
   * Parameter order mirrors AppModule.provideReceiverFactory. The names (cache, record, clock, and
   * others) do not describe the types they carry, so go by the types when rewiring.
   */
  public static ReceiverFactory provideReceiverFactory(Context context,
      UserSessionManager appComponent, AccountPropertyReader utilConfig,
      AssetProvider cache, VtAccountMapper record,
      AssetManager settings, DriverDailyManager util,
      DriverHistoryProvider table, AppUtils utilFlag, AssetStatusSync clock,
      UserUtils converter, Gson gson, IntegrationPointsPublisher publisher,
      SyncHelper component) {
    // A null from AppModule turns into a NullPointerException here, carrying the Dagger message.
    return Preconditions.checkNotNull(AppModule.provideReceiverFactory(context, appComponent, utilConfig, cache, record, settings, util, table, utilFlag, clock, converter, gson, publisher, component), "Cannot return null from a non-@Nullable @Provides method");
  }
}
