/*
 * Assembles a sync.VbusDataSync from six collaborators, including the api.VbusDataSync type of the
 * same simple name. get() resolves all providers and passes the values positionally to provide().
 * provide() calls ProvidersModule.provideVbusDataSync and throws NullPointerException on a null
 * result. Each get() goes through the module method again.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.sync.VbusDataSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory that builds a VbusDataSync from six providers via
 * ProvidersModule.provideVbusDataSync.
 */
public final class ProvidesVbusDataSyncFactory implements Factory<VbusDataSync> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the AccountHelper passed second; match fields to parameters by position rather than
   * by name.
   */
  private final Provider<AccountHelper> authenticationProvider;

  private final Provider<AccountPropertyReader> utilProvider;

  /**
   * Fully qualified because the simple name VbusDataSync is taken by the imported sync class,
   * which is the type this factory returns.
   */
  private final Provider<com.solnonia.vtlib.api.VbusDataSync> managerProvider;

  /**
   * Supplies the VbusDataProvider passed fifth.
   */
  private final Provider<VbusDataProvider> repositoryProvider;

  private final Provider<RequestMetricMapper> queryProvider;

  public ProvidesVbusDataSyncFactory(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<com.solnonia.vtlib.api.VbusDataSync> managerProvider, Provider<VbusDataProvider> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    this.contextProvider = contextProvider;
    this.authenticationProvider = authenticationProvider;
    this.utilProvider = utilProvider;
    this.managerProvider = managerProvider;
    this.repositoryProvider = repositoryProvider;
    this.queryProvider = queryProvider;
  }

  @Override
  public VbusDataSync get() {
    // Providers are called left to right; if one throws, the rest and the module method are
    // skipped.
    return provide(contextProvider.get(), authenticationProvider.get(), utilProvider.get(), managerProvider.get(), repositoryProvider.get(), queryProvider.get());
  }

  public static ProvidesVbusDataSyncFactory create(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<com.solnonia.vtlib.api.VbusDataSync> managerProvider, Provider<VbusDataProvider> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    // Identical to the constructor; null providers fail only when get() runs.
    return new ProvidesVbusDataSyncFactory(contextProvider, authenticationProvider, utilProvider, managerProvider, repositoryProvider, queryProvider);
  }

  /**
   * Static path for callers with instances; argument order must match provideVbusDataSync.
   */
  public static VbusDataSync provide(Context context, AccountHelper authentication, AccountPropertyReader util, com.solnonia.vtlib.api.VbusDataSync manager, VbusDataProvider repository, RequestMetricMapper query) {
    return Preconditions.checkNotNull(ProvidersModule.provideVbusDataSync(context, authentication, util, manager, repository, query), "Cannot return null from a non-@Nullable @Provides method");
  }
}
