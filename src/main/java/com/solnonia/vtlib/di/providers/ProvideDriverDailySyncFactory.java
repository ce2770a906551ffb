/*
 * Supplies DriverDailySync objects built from nine dependencies: a UserSessionManager, a
 * DriverDailyManager and a FailedResourceSyncDao, along with the Context, account and metric
 * helpers. The providers are stored at construction. provide() resolves all nine on each call and
 * hands them to the static provideDriverDailySync, which calls ProvidersModule and throws if the
 * module returns null. get() only forwards to provide(), so the factory adds no caching or scoping
 * of its own.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.api.DriverDailyRequest;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.DriverDailySync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.DriverDailyManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideDriverDailySyncFactory implements Factory {
  private final Provider<Context> contextProvider;
  /**
   * Supplies the UserSessionManager, which is passed second, right after the Context.
   */
  private final Provider<UserSessionManager> appProvider;
  private final Provider<AccountHelper> authenticatorProvider;
  private final Provider<AccountPropertyReader> utilsProvider;
  private final Provider<DriverDailyRequest> settingsProvider;
  /**
   * ProvideDriverDailyProviderFactory builds this type from a Context, but which provider arrives
   * here is decided by the caller of the constructor or create.
   */
  private final Provider<DriverDailyProvider> driverDailyProviderProvider;
  private final Provider<RequestMetricMapper> sessionProvider;
  private final Provider<DriverDailyManager> clockProvider;
  /**
   * Supplies the FailedResourceSyncDao, the last argument of the module method.
   */
  private final Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider;

  public ProvideDriverDailySyncFactory(Provider<Context> contextProvider, Provider<UserSessionManager> appProvider, Provider<AccountHelper> authenticatorProvider, Provider<AccountPropertyReader> utilsProvider, Provider<DriverDailyRequest> settingsProvider, Provider<DriverDailyProvider> driverDailyProviderProvider, Provider<RequestMetricMapper> sessionProvider, Provider<DriverDailyManager> clockProvider, Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider) {
    this.contextProvider = contextProvider;
    this.appProvider = appProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.utilsProvider = utilsProvider;
    this.settingsProvider = settingsProvider;
    this.driverDailyProviderProvider = driverDailyProviderProvider;
    this.sessionProvider = sessionProvider;
    this.clockProvider = clockProvider;
    this.failedResourceSyncDaoProvider = failedResourceSyncDaoProvider;
  }

  @Override
  public Object get() {
    // Returns the same DriverDailySync that provide() produces, typed as Object for the Factory
    // interface.
    return provide();
  }

  public DriverDailySync provide() {
    // Arguments are resolved left to right, matching the module method's parameter order; if any
    // provider throws, later providers are not resolved and the module method is not called.
    return provideDriverDailySync(contextProvider.get(), appProvider.get(), authenticatorProvider.get(), utilsProvider.get(), settingsProvider.get(), driverDailyProviderProvider.get(), sessionProvider.get(), clockProvider.get(), failedResourceSyncDaoProvider.get());
  }

  /**
   * Performs no validation of the nine providers, so a null one fails only when provide() calls
   * it.
   */
  public static ProvideDriverDailySyncFactory create(Provider<Context> contextProvider, Provider<UserSessionManager> appProvider, Provider<AccountHelper> authenticatorProvider, Provider<AccountPropertyReader> utilsProvider, Provider<DriverDailyRequest> settingsProvider, Provider<DriverDailyProvider> driverDailyProviderProvider, Provider<RequestMetricMapper> sessionProvider, Provider<DriverDailyManager> clockProvider, Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider) {
    return new ProvideDriverDailySyncFactory(contextProvider, appProvider, authenticatorProvider, utilsProvider, settingsProvider, driverDailyProviderProvider, sessionProvider, clockProvider, failedResourceSyncDaoProvider);
  }

  /**
   * The module method called here is provideDriverDailySync. Its result is returned as
   * DriverDailySync.
   */
  public static DriverDailySync provideDriverDailySync(Context context, UserSessionManager userSessionManager, AccountHelper accountHelper, AccountPropertyReader accountPropertyReader, DriverDailyRequest driverDailyRequest, DriverDailyProvider driverDailyProvider, RequestMetricMapper requestMetricMapper, DriverDailyManager driverDailyManager, FailedResourceSyncDao failedResourceSyncDao) {
    // Callers already holding the nine values can use this directly and still get the null check.
    return Preconditions.checkNotNull(ProvidersModule.provideDriverDailySync(context, userSessionManager, accountHelper, accountPropertyReader, driverDailyRequest, driverDailyProvider, requestMetricMapper, driverDailyManager, failedResourceSyncDao), "Cannot return null from a non-@Nullable @Provides method");
  }
}
