/*
 * Supplies DriverHistorySync objects from seven dependencies, including a UserSessionManager, a
 * DriverHistoryApi and a DriverHistoryProvider. The constructor or create stores the providers.
 * provide() resolves each one on every call and passes the values to the static
 * provideDriverHistorySync, which calls ProvidersModule and throws on a null result. get()
 * forwards to provide(), and no built instance is kept.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.api.DriverHistoryApi;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.DriverHistorySync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideDriverHistorySyncFactory implements Factory {
  private final Provider<Context> contextProvider;
  private final Provider<UserSessionManager> appProvider;
  private final Provider<AccountHelper> authenticatorProvider;
  private final Provider<AccountPropertyReader> utilsProvider;
  /**
   * Supplies the DriverHistoryApi, which is passed fifth, between the AccountPropertyReader and
   * the DriverHistoryProvider.
   */
  private final Provider<DriverHistoryApi> clockProvider;
  /**
   * ProvideDriverHistoryProviderFactory builds this type, though which provider arrives here is
   * decided by the code that constructs this factory.
   */
  private final Provider<DriverHistoryProvider> driverHistoryProviderProvider;
  private final Provider<RequestMetricMapper> sessionProvider;

  public ProvideDriverHistorySyncFactory(Provider<Context> contextProvider, Provider<UserSessionManager> appProvider, Provider<AccountHelper> authenticatorProvider, Provider<AccountPropertyReader> utilsProvider, Provider<DriverHistoryApi> clockProvider, Provider<DriverHistoryProvider> driverHistoryProviderProvider, Provider<RequestMetricMapper> sessionProvider) {
    this.contextProvider = contextProvider;
    this.appProvider = appProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.utilsProvider = utilsProvider;
    this.clockProvider = clockProvider;
    this.driverHistoryProviderProvider = driverHistoryProviderProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public Object get() {
    // Same result as provide(), widened to Object for the Factory interface.
    return provide();
  }

  public DriverHistorySync provide() {
    // Left-to-right resolution follows the module parameter order, and a provider that throws
    // prevents the module call.
    return provideDriverHistorySync(contextProvider.get(), appProvider.get(), authenticatorProvider.get(), utilsProvider.get(), clockProvider.get(), driverHistoryProviderProvider.get(), sessionProvider.get());
  }

  public static ProvideDriverHistorySyncFactory create(Provider<Context> contextProvider, Provider<UserSessionManager> appProvider, Provider<AccountHelper> authenticatorProvider, Provider<AccountPropertyReader> utilsProvider, Provider<DriverHistoryApi> clockProvider, Provider<DriverHistoryProvider> driverHistoryProviderProvider, Provider<RequestMetricMapper> sessionProvider) {
    // No provider is resolved or checked here; failures appear on the first provide().
    return new ProvideDriverHistorySyncFactory(contextProvider, appProvider, authenticatorProvider, utilsProvider, clockProvider, driverHistoryProviderProvider, sessionProvider);
  }

  /**
   * The module method called here is provideDriverHistorySync. Its result is returned as
   * DriverHistorySync.
   */
  public static DriverHistorySync provideDriverHistorySync(Context context, UserSessionManager userSessionManager, AccountHelper accountHelper, AccountPropertyReader accountPropertyReader, DriverHistoryApi driverHistoryApi, DriverHistoryProvider driverHistoryProvider, RequestMetricMapper requestMetricMapper) {
    // Being static, this lets callers that hold the seven values build without a factory while
    // keeping the null check.
    return Preconditions.checkNotNull(ProvidersModule.provideDriverHistorySync(context, userSessionManager, accountHelper, accountPropertyReader, driverHistoryApi, driverHistoryProvider, requestMetricMapper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
