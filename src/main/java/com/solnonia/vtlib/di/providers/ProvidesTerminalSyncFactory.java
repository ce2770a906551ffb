/*
 * Assembles a TerminalSync from six collaborators. The constructor or create() stores the
 * providers. get() resolves each of them and hands the values, in parameter order, to provide().
 * provide() calls ProvidersModule.provideTerminalSync and replaces a null result with a
 * NullPointerException. No instance is retained, so each get() builds through the module method
 * again.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.api.TerminalApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import com.solnonia.vtlib.sync.TerminalSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory that builds a TerminalSync from six providers via
 * ProvidersModule.provideTerminalSync.
 */
public final class ProvidesTerminalSyncFactory implements Factory<TerminalSync> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the AccountHelper passed second; field names do not describe their types, so keep
   * positions aligned with the module method's parameters.
   */
  private final Provider<AccountHelper> authenticationProvider;

  private final Provider<AccountPropertyReader> utilProvider;

  /**
   * Supplies the TerminalApi passed fourth.
   */
  private final Provider<TerminalApi> managerProvider;

  /**
   * Supplies the TerminalMapper passed fifth.
   */
  private final Provider<TerminalMapper> repositoryProvider;

  private final Provider<RequestMetricMapper> queryProvider;

  public ProvidesTerminalSyncFactory(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<TerminalApi> managerProvider, Provider<TerminalMapper> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    this.contextProvider = contextProvider;
    this.authenticationProvider = authenticationProvider;
    this.utilProvider = utilProvider;
    this.managerProvider = managerProvider;
    this.repositoryProvider = repositoryProvider;
    this.queryProvider = queryProvider;
  }

  @Override
  public TerminalSync get() {
    // Arguments are evaluated left to right; if a provider throws, those after it and the module
    // method are not reached.
    return provide(contextProvider.get(), authenticationProvider.get(), utilProvider.get(), managerProvider.get(), repositoryProvider.get(), queryProvider.get());
  }

  public static ProvidesTerminalSyncFactory create(
      Provider<Context> contextProvider, Provider<AccountHelper> authenticationProvider, Provider<AccountPropertyReader> utilProvider, Provider<TerminalApi> managerProvider, Provider<TerminalMapper> repositoryProvider, Provider<RequestMetricMapper> queryProvider) {
    // Identical to the constructor; no null checks on the providers.
    return new ProvidesTerminalSyncFactory(contextProvider, authenticationProvider, utilProvider, managerProvider, repositoryProvider, queryProvider);
  }

  /**
   * Static path for direct construction; argument order must match provideTerminalSync.
   */
  public static TerminalSync provide(Context context, AccountHelper authentication, AccountPropertyReader util, TerminalApi manager, TerminalMapper repository, RequestMetricMapper query) {
    return Preconditions.checkNotNull(ProvidersModule.provideTerminalSync(context, authentication, util, manager, repository, query), "Cannot return null from a non-@Nullable @Provides method");
  }
}
