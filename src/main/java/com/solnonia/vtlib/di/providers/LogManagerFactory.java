/*
 * Assembles an AssetSync from eight injected dependencies. get() resolves every Provider in a
 * fixed order and passes the values to the static provideLogManager. That method forwards them
 * unchanged to ProvidersModule.provideAssetSync, which constructs a new AssetSync. create() and
 * the constructor only store the providers, and nothing is resolved until get() runs, so each call
 * queries all eight providers again.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.api.AssetRequest;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.AssetSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.DriverDailyManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LogManagerFactory implements Factory<AssetSync> {
  /**
   * Each provider field below is resolved on every get() call. Whether the same object comes back
   * each time depends on how that provider was bound, not on this class.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserSessionManager> appProvider;

  private final Provider<AccountHelper> authProvider;

  private final Provider<AccountPropertyReader> utilProvider;

  private final Provider<AssetRequest> eventProvider;

  private final Provider<AssetProvider> cursorProvider;

  private final Provider<DriverDailyManager> driverDailyManagerProvider;

  private final Provider<RequestMetricMapper> storeProvider;

  public LogManagerFactory(Provider<Context> contextProvider,
      Provider<UserSessionManager> appProvider,
      Provider<AccountHelper> authProvider,
      Provider<AccountPropertyReader> utilProvider,
      Provider<AssetRequest> eventProvider,
      Provider<AssetProvider> cursorProvider,
      Provider<DriverDailyManager> driverDailyManagerProvider,
      Provider<RequestMetricMapper> storeProvider) {
    this.contextProvider = contextProvider;
    this.appProvider = appProvider;
    this.authProvider = authProvider;
    this.utilProvider = utilProvider;
    this.eventProvider = eventProvider;
    this.cursorProvider = cursorProvider;
    this.driverDailyManagerProvider = driverDailyManagerProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public AssetSync get() {
    // The argument order must match ProvidersModule.provideAssetSync exactly. Mismatched
    // providers of distinct types would fail to compile, but reordering would not be caught if two
    // types ever matched.
    return provideLogManager(contextProvider.get(), appProvider.get(), authProvider.get(), utilProvider.get(), eventProvider.get(), cursorProvider.get(), driverDailyManagerProvider.get(), storeProvider.get());
  }

  /**
   * Takes the same argument order as the constructor. The eight types are all distinct, so a
   * swapped argument fails to compile.
   */
  public static LogManagerFactory create(Provider<Context> contextProvider,
      Provider<UserSessionManager> appProvider,
      Provider<AccountHelper> authProvider,
      Provider<AccountPropertyReader> utilProvider,
      Provider<AssetRequest> eventProvider,
      Provider<AssetProvider> cursorProvider,
      Provider<DriverDailyManager> driverDailyManagerProvider,
      Provider<RequestMetricMapper> storeProvider) {
    return new LogManagerFactory(contextProvider, appProvider, authProvider, utilProvider, eventProvider, cursorProvider, driverDailyManagerProvider, storeProvider);
  }

  /**
   * Takes already-resolved dependencies, so a caller holding the objects can build an AssetSync
   * without Providers. The module's result is null-checked, and a null becomes a
   * NullPointerException carrying the message below.
   */
  public static AssetSync provideLogManager(Context context,
      UserSessionManager app,
      AccountHelper auth,
      AccountPropertyReader util,
      AssetRequest event,
      AssetProvider cursor,
      DriverDailyManager driverDailyManager,
      RequestMetricMapper store) {
    return Preconditions.checkNotNull(ProvidersModule.provideAssetSync(context, app, auth, util, event, cursor, driverDailyManager, store), "Cannot return null from a non-@Nullable @Provides method");
  }
}
