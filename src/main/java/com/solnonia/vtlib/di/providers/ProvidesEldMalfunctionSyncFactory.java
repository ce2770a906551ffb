/*
 * Assembles an EldMalfunctionSync from six collaborators. The constructor or create() stores one
 * provider per argument. Each get() asks every provider for a value and passes them, in parameter
 * order, to provide(). provide() forwards them to ProvidersModule.provideEldMalfunctionSync and
 * turns a null result into a NullPointerException. Nothing is cached here, so every get() reaches
 * the module method again.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.api.EldMalfunctionApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.EldMalfunctionSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory that builds an EldMalfunctionSync from six providers by delegating to
 * ProvidersModule.provideEldMalfunctionSync.
 */
public final class ProvidesEldMalfunctionSyncFactory implements Factory<EldMalfunctionSync> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the AccountHelper passed second; the field names do not follow their types, so match
   * fields to parameters by position.
   */
  private final Provider<AccountHelper> authenticationProvider;

  private final Provider<AccountPropertyReader> utilProvider;

  private final Provider<EldMalfunctionApi> managerProvider;

  /**
   * Supplies the EldMalfunctionDao passed fifth to the module method.
   */
  private final Provider<EldMalfunctionDao> repositoryProvider;

  private final Provider<RequestMetricMapper> queryProvider;

  public ProvidesEldMalfunctionSyncFactory(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<EldMalfunctionApi> managerProvider, Provider<EldMalfunctionDao> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    this.contextProvider = contextProvider;
    this.authenticationProvider = authenticationProvider;
    this.utilProvider = utilProvider;
    this.managerProvider = managerProvider;
    this.repositoryProvider = repositoryProvider;
    this.queryProvider = queryProvider;
  }

  @Override
  public EldMalfunctionSync get() {
    // Java evaluates these arguments left to right, so if one provider throws, the providers after
    // it and the module method are not called.
    return provide(contextProvider.get(), authenticationProvider.get(), utilProvider.get(), managerProvider.get(), repositoryProvider.get(), queryProvider.get());
  }

  public static ProvidesEldMalfunctionSyncFactory create(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<EldMalfunctionApi> managerProvider, Provider<EldMalfunctionDao> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    // Has the same effect as the public constructor and checks nothing, so a null provider only
    // fails later, when get() dereferences it.
    return new ProvidesEldMalfunctionSyncFactory(contextProvider, authenticationProvider, utilProvider, managerProvider, repositoryProvider, queryProvider);
  }

  /**
   * Static entry point usable without providers; arguments must match the parameter order of
   * provideEldMalfunctionSync.
   */
  public static EldMalfunctionSync provide(Context context, AccountHelper authentication, AccountPropertyReader util, EldMalfunctionApi manager, EldMalfunctionDao repository, RequestMetricMapper query) {
    return Preconditions.checkNotNull(ProvidersModule.provideEldMalfunctionSync(context, authentication, util, manager, repository, query), "Cannot return null from a non-@Nullable @Provides method");
  }
}
