/*
 * Supplies DriverDailyDocumentSync objects from six dependencies, among them a DailyDocumentApi
 * and a DriverDailyDocumentProvider along with the Context, account and metric helpers. provide()
 * resolves each stored provider on every call and passes the values to the static
 * provideDriverDailyDocumentSync. That method calls ProvidersModule and throws a
 * NullPointerException on a null result. get() forwards to provide(), and nothing is cached, so
 * each call builds through the module again.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.api.DailyDocumentApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.DriverDailyDocumentSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideDriverDailyDocumentSyncFactory implements Factory {
  private final Provider<Context> contextProvider;
  private final Provider<AccountHelper> authenticatorProvider;
  private final Provider<AccountPropertyReader> utilsProvider;
  /**
   * Holds the DailyDocumentApi dependency, which is passed fourth, after the
   * AccountPropertyReader.
   */
  private final Provider<DailyDocumentApi> settingsProvider;
  private final Provider<DriverDailyDocumentProvider> repositoryProvider;
  private final Provider<RequestMetricMapper> sessionProvider;

  public ProvideDriverDailyDocumentSyncFactory(Provider<Context> contextProvider, Provider<AccountHelper> authenticatorProvider, Provider<AccountPropertyReader> utilsProvider, Provider<DailyDocumentApi> settingsProvider, Provider<DriverDailyDocumentProvider> repositoryProvider, Provider<RequestMetricMapper> sessionProvider) {
    this.contextProvider = contextProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.utilsProvider = utilsProvider;
    this.settingsProvider = settingsProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public Object get() {
    // Returns Object to satisfy the Factory interface; the runtime value is the
    // DriverDailyDocumentSync from provide(), or the call throws.
    return provide();
  }

  public DriverDailyDocumentSync provide() {
    // The six get() calls are evaluated left to right before the module method runs, so a failing
    // provider prevents the module call entirely.
    return provideDriverDailyDocumentSync(contextProvider.get(), authenticatorProvider.get(), utilsProvider.get(), settingsProvider.get(), repositoryProvider.get(), sessionProvider.get());
  }

  public static ProvideDriverDailyDocumentSyncFactory create(Provider<Context> contextProvider, Provider<AccountHelper> authenticatorProvider, Provider<AccountPropertyReader> utilsProvider, Provider<DailyDocumentApi> settingsProvider, Provider<DriverDailyDocumentProvider> repositoryProvider, Provider<RequestMetricMapper> sessionProvider) {
    // Same as calling the constructor; no provider is resolved until provide() runs.
    return new ProvideDriverDailyDocumentSyncFactory(contextProvider, authenticatorProvider, utilsProvider, settingsProvider, repositoryProvider, sessionProvider);
  }

  /**
   * The module method called here is provideDriverDailyDocumentSync. Its result is returned as
   * DriverDailyDocumentSync.
   */
  public static DriverDailyDocumentSync provideDriverDailyDocumentSync(Context context, AccountHelper accountHelper, AccountPropertyReader accountPropertyReader, DailyDocumentApi dailyDocumentApi, DriverDailyDocumentProvider driverDailyDocumentProvider, RequestMetricMapper requestMetricMapper) {
    // The string passed to checkNotNull becomes the text of the exception raised when the module
    // method returns null.
    return Preconditions.checkNotNull(ProvidersModule.provideDriverDailyDocumentSync(context, accountHelper, accountPropertyReader, dailyDocumentApi, driverDailyDocumentProvider, requestMetricMapper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
