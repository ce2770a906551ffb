/*
 * Assembles a sync.UserPreferenceSync from six collaborators, one of which is the
 * api.UserPreferenceSync type of the same simple name. get() resolves all six providers and passes
 * the values positionally to provide(). provide() calls ProvidersModule.provideUserPreferenceSync
 * and throws if that returns null. Nothing is cached between calls.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.sync.UserPreferenceSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory that builds a UserPreferenceSync from six providers via
 * ProvidersModule.provideUserPreferenceSync.
 */
public final class ProvidesUserPreferenceSyncFactory implements Factory<UserPreferenceSync> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the AccountHelper passed second; field names are positional labels and do not follow
   * their types.
   */
  private final Provider<AccountHelper> authenticationProvider;

  private final Provider<AccountPropertyReader> utilProvider;

  /**
   * Fully qualified because the simple name UserPreferenceSync already refers to the imported sync
   * class, which is this factory's result type; the two types must not be confused when editing.
   */
  private final Provider<com.solnonia.vtlib.api.UserPreferenceSync> managerProvider;

  /**
   * Supplies the UserPreferenceProvider passed fifth.
   */
  private final Provider<UserPreferenceProvider> repositoryProvider;

  private final Provider<RequestMetricMapper> queryProvider;

  public ProvidesUserPreferenceSyncFactory(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<com.solnonia.vtlib.api.UserPreferenceSync> managerProvider, Provider<UserPreferenceProvider> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    this.contextProvider = contextProvider;
    this.authenticationProvider = authenticationProvider;
    this.utilProvider = utilProvider;
    this.managerProvider = managerProvider;
    this.repositoryProvider = repositoryProvider;
    this.queryProvider = queryProvider;
  }

  @Override
  public UserPreferenceSync get() {
    // Arguments are evaluated left to right; a throwing provider stops the remaining providers and
    // the module call.
    return provide(contextProvider.get(), authenticationProvider.get(), utilProvider.get(), managerProvider.get(), repositoryProvider.get(), queryProvider.get());
  }

  public static ProvidesUserPreferenceSyncFactory create(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<com.solnonia.vtlib.api.UserPreferenceSync> managerProvider, Provider<UserPreferenceProvider> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    // Identical to the constructor; provider nulls surface only when get() runs.
    return new ProvidesUserPreferenceSyncFactory(contextProvider, authenticationProvider, utilProvider, managerProvider, repositoryProvider, queryProvider);
  }

  /**
   * Static path for callers with ready instances; argument order must match provideUserPreferenceSync.
   */
  public static UserPreferenceSync provide(Context context, AccountHelper authentication, AccountPropertyReader util, com.solnonia.vtlib.api.UserPreferenceSync manager, UserPreferenceProvider repository, RequestMetricMapper query) {
    // If provideUserPreferenceSync returns null, this throws NullPointerException rather than injecting
    // null.
    return Preconditions.checkNotNull(ProvidersModule.provideUserPreferenceSync(context, authentication, util, manager, repository, query), "Cannot return null from a non-@Nullable @Provides method");
  }
}
