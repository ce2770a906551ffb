/*
 * Assembles a JobSiteSync from six collaborators held as providers. get() resolves each provider
 * in field order and passes the values positionally to provide(). provide() calls
 * ProvidersModule.provideJobSiteSync and rejects a null result with NullPointerException. The
 * JobSiteMapper argument has its own factory in this package.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.api.JobSiteApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.JobSiteSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory that builds a JobSiteSync from six providers via
 * ProvidersModule.provideJobSiteSync.
 */
public final class ProvidesJobSiteSyncFactory implements Factory<JobSiteSync> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the AccountHelper passed second; the authentication, util, manager, repository and
   * query names are positional labels, not type descriptions.
   */
  private final Provider<AccountHelper> authenticationProvider;

  private final Provider<AccountPropertyReader> utilProvider;

  /**
   * Supplies the JobSiteApi passed fourth.
   */
  private final Provider<JobSiteApi> managerProvider;

  private final Provider<JobSiteMapper> repositoryProvider;

  private final Provider<RequestMetricMapper> queryProvider;

  public ProvidesJobSiteSyncFactory(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<JobSiteApi> managerProvider, Provider<JobSiteMapper> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    this.contextProvider = contextProvider;
    this.authenticationProvider = authenticationProvider;
    this.utilProvider = utilProvider;
    this.managerProvider = managerProvider;
    this.repositoryProvider = repositoryProvider;
    this.queryProvider = queryProvider;
  }

  @Override
  public JobSiteSync get() {
    // Provider calls run left to right; a failure in one skips the remaining providers and the
    // module call entirely.
    return provide(contextProvider.get(), authenticationProvider.get(), utilProvider.get(), managerProvider.get(), repositoryProvider.get(), queryProvider.get());
  }

  public static ProvidesJobSiteSyncFactory create(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<JobSiteApi> managerProvider, Provider<JobSiteMapper> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    // Same as calling the constructor; null providers are not rejected here, only when get() runs.
    return new ProvidesJobSiteSyncFactory(contextProvider, authenticationProvider, utilProvider, managerProvider, repositoryProvider, queryProvider);
  }

  /**
   * Static path for callers holding instances; argument order must match provideJobSiteSync.
   */
  public static JobSiteSync provide(Context context, AccountHelper authentication, AccountPropertyReader util, JobSiteApi manager, JobSiteMapper repository, RequestMetricMapper query) {
    return Preconditions.checkNotNull(ProvidersModule.provideJobSiteSync(context, authentication, util, manager, repository, query), "Cannot return null from a non-@Nullable @Provides method");
  }
}
