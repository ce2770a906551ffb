/*
 * Supplies DriverCalcSync objects by resolving seven providers and passing their values to
 * ProvidersModule.provideDriverCalcSync. The constructor or create stores the providers. get()
 * forwards to provide(), which resolves the providers on each call and hands the values to the
 * static method, and that method calls the module and rejects a null result. No built instance is
 * kept, so each get() runs the module method again.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.api.DriverCalcRequest;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.DriverCalcSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The providers are the only state held here; whether they return shared or fresh instances is
 * decided by whoever supplies them.
 */
public final class ProvideDriverCalcSyncFactory implements Factory {
  private final Provider<Context> contextProvider;
  private final Provider<AccountHelper> authenticatorProvider;
  private final Provider<AccountPropertyReader> utilsProvider;
  private final Provider<DriverCalcRequest> coreProvider;
  private final Provider<DriverCalcDbHelper> repositoryProvider;
  private final Provider<DriverHistoryProvider> databaseProvider;
  private final Provider<RequestMetricMapper> sessionProvider;

  public ProvideDriverCalcSyncFactory(Provider<Context> contextProvider, Provider<AccountHelper> authenticatorProvider, Provider<AccountPropertyReader> utilsProvider, Provider<DriverCalcRequest> coreProvider, Provider<DriverCalcDbHelper> repositoryProvider, Provider<DriverHistoryProvider> databaseProvider, Provider<RequestMetricMapper> sessionProvider) {
    this.contextProvider = contextProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.utilsProvider = utilsProvider;
    this.coreProvider = coreProvider;
    this.repositoryProvider = repositoryProvider;
    this.databaseProvider = databaseProvider;
    this.sessionProvider = sessionProvider;
  }

  /**
   * Untyped entry point of the Factory interface; callers holding the concrete factory can use
   * provide() to get a DriverCalcSync without a cast.
   */
  @Override
  public Object get() {
    return provide();
  }

  public DriverCalcSync provide() {
    // The provider get() calls run left to right in the module method's parameter order, so a
    // provider that throws stops the build before the module method is reached.
    return provideDriverCalcSync(contextProvider.get(), authenticatorProvider.get(), utilsProvider.get(), coreProvider.get(), repositoryProvider.get(), databaseProvider.get(), sessionProvider.get());
  }

  /**
   * Does the same as the constructor and adds no checks, so a null provider fails only when
   * provide() calls it.
   */
  public static ProvideDriverCalcSyncFactory create(Provider<Context> contextProvider, Provider<AccountHelper> authenticatorProvider, Provider<AccountPropertyReader> utilsProvider, Provider<DriverCalcRequest> coreProvider, Provider<DriverCalcDbHelper> repositoryProvider, Provider<DriverHistoryProvider> databaseProvider, Provider<RequestMetricMapper> sessionProvider) {
    return new ProvideDriverCalcSyncFactory(contextProvider, authenticatorProvider, utilsProvider, coreProvider, repositoryProvider, databaseProvider, sessionProvider);
  }

  /**
   * The module method called here is provideDriverCalcSync, and its result is returned as a
   * DriverCalcSync.
   */
  public static DriverCalcSync provideDriverCalcSync(Context context, AccountHelper accountHelper, AccountPropertyReader accountPropertyReader, DriverCalcRequest driverCalcRequest, DriverCalcDbHelper driverCalcDbHelper, DriverHistoryProvider driverHistoryProvider, RequestMetricMapper requestMetricMapper) {
    // Usable without a factory instance when the caller already holds all seven values.
    return Preconditions.checkNotNull(ProvidersModule.provideDriverCalcSync(context, accountHelper, accountPropertyReader, driverCalcRequest, driverCalcDbHelper, driverHistoryProvider, requestMetricMapper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
