/*
 * Supplies DvirFormSync objects from six dependencies, among them a DvirFormApi and a
 * DvirFormUserProvider along with the Context, account and metric helpers. provide() resolves all
 * six providers on every call and passes them to the static provideDvirFormSync, which calls
 * ProvidersModule and throws if the result is null. get() forwards to provide(), and no instance
 * is kept between calls.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.api.DvirFormApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dvir.DvirFormUserProvider;
import com.solnonia.vtlib.sync.DvirFormSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideDvirFormSyncFactory implements Factory {
  private final Provider<Context> contextProvider;
  private final Provider<AccountHelper> authenticatorProvider;
  private final Provider<AccountPropertyReader> utilsProvider;
  /**
   * Supplies the DvirFormApi passed fourth to the module method.
   */
  private final Provider<DvirFormApi> settingsProvider;
  /**
   * ProvideDvirFormUserProviderFactory builds this type from a Context, a DvirAreaDbHelper and a
   * DvirFormMediaDbHelper when it is the provider passed in.
   */
  private final Provider<DvirFormUserProvider> dvirFormUserProviderProvider;
  private final Provider<RequestMetricMapper> requestMetricMapperProvider;

  public ProvideDvirFormSyncFactory(Provider<Context> contextProvider, Provider<AccountHelper> authenticatorProvider, Provider<AccountPropertyReader> utilsProvider, Provider<DvirFormApi> settingsProvider, Provider<DvirFormUserProvider> dvirFormUserProviderProvider, Provider<RequestMetricMapper> requestMetricMapperProvider) {
    this.contextProvider = contextProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.utilsProvider = utilsProvider;
    this.settingsProvider = settingsProvider;
    this.dvirFormUserProviderProvider = dvirFormUserProviderProvider;
    this.requestMetricMapperProvider = requestMetricMapperProvider;
  }

  @Override
  public Object get() {
    // Same DvirFormSync as provide(), returned as Object for the Factory interface.
    return provide();
  }

  public DvirFormSync provide() {
    // Arguments are resolved in the module's parameter order; a provider that throws stops the
    // build before the module method runs.
    return provideDvirFormSync(contextProvider.get(), authenticatorProvider.get(), utilsProvider.get(), settingsProvider.get(), dvirFormUserProviderProvider.get(), requestMetricMapperProvider.get());
  }

  public static ProvideDvirFormSyncFactory create(Provider<Context> contextProvider, Provider<AccountHelper> authenticatorProvider, Provider<AccountPropertyReader> utilsProvider, Provider<DvirFormApi> settingsProvider, Provider<DvirFormUserProvider> dvirFormUserProviderProvider, Provider<RequestMetricMapper> requestMetricMapperProvider) {
    // No provider is resolved or checked when the factory is created.
    return new ProvideDvirFormSyncFactory(contextProvider, authenticatorProvider, utilsProvider, settingsProvider, dvirFormUserProviderProvider, requestMetricMapperProvider);
  }

  /**
   * The module method called here is provideDvirFormSync. Its result is returned as
   * DvirFormSync.
   */
  public static DvirFormSync provideDvirFormSync(Context context, AccountHelper accountHelper, AccountPropertyReader accountPropertyReader, DvirFormApi dvirFormApi, DvirFormUserProvider dvirFormUserProvider, RequestMetricMapper requestMetricMapper) {
    return Preconditions.checkNotNull(ProvidersModule.provideDvirFormSync(context, accountHelper, accountPropertyReader, dvirFormApi, dvirFormUserProvider, requestMetricMapper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
