/*
 * Assembles a UserSync from six collaborators held as providers. Each get() resolves them in order
 * and hands the values to provide(). provide() calls ProvidersModule.provideUserSync and converts
 * a null result into a NullPointerException. Its UserDbHelper argument can come from the
 * UserDbHelper factory in this package.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.api.UserApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.UserSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory that builds a UserSync from six providers via
 * ProvidersModule.provideUserSync.
 */
public final class ProvidesUserSyncFactory implements Factory<UserSync> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the AccountHelper passed second; names such as authentication and util do not
   * describe the types they hold.
   */
  private final Provider<AccountHelper> authenticationProvider;

  private final Provider<AccountPropertyReader> utilProvider;

  /**
   * Supplies the UserApi passed fourth.
   */
  private final Provider<UserApi> managerProvider;

  /**
   * Supplies the UserDbHelper passed fifth.
   */
  private final Provider<UserDbHelper> repositoryProvider;

  private final Provider<RequestMetricMapper> queryProvider;

  public ProvidesUserSyncFactory(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<UserApi> managerProvider, Provider<UserDbHelper> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    this.contextProvider = contextProvider;
    this.authenticationProvider = authenticationProvider;
    this.utilProvider = utilProvider;
    this.managerProvider = managerProvider;
    this.repositoryProvider = repositoryProvider;
    this.queryProvider = queryProvider;
  }

  @Override
  public UserSync get() {
    // Left-to-right evaluation means a failure in an early provider skips all later ones and the
    // module method.
    return provide(contextProvider.get(), authenticationProvider.get(), utilProvider.get(), managerProvider.get(), repositoryProvider.get(), queryProvider.get());
  }

  public static ProvidesUserSyncFactory create(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<UserApi> managerProvider, Provider<UserDbHelper> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    // Same effect as the constructor; providers are not checked for null here.
    return new ProvidesUserSyncFactory(contextProvider, authenticationProvider, utilProvider, managerProvider, repositoryProvider, queryProvider);
  }

  /**
   * Static path for direct construction; argument order must match provideUserSync.
   */
  public static UserSync provide(Context context, AccountHelper authentication, AccountPropertyReader util, UserApi manager, UserDbHelper repository, RequestMetricMapper query) {
    return Preconditions.checkNotNull(ProvidersModule.provideUserSync(context, authentication, util, manager, repository, query), "Cannot return null from a non-@Nullable @Provides method");
  }
}
