/*
 * Supplies AccountHelper to injection. get() resolves a Context and an AccountManager and hands
 * both, through the static provideAccountHelper, to AppModule.provideAccountHelper, which must not
 * return null. create() and the constructor only store the providers.
 */
package com.solnonia.vtlib.di.providers;

import android.accounts.AccountManager;
import android.content.Context;

import com.solnonia.vtlib.authentication.account.AccountHelper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for AccountHelper. It takes its AccountManager from a separate provider instead of
 * deriving one from the Context.
 */
public final class AccountHelperFactory implements Factory<AccountHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountManager> accountManagerProvider;

  /**
   * Neither provider is called here, so a failing one only shows at get().
   */
  public AccountHelperFactory(Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.contextProvider = contextProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public AccountHelper get() {
    // Each get() resolves the Context and the AccountManager afresh, so the helper sees whatever
    // instances those providers currently give.
    return provideAccountHelper(contextProvider.get(), accountManagerProvider.get());
  }

  public static AccountHelperFactory create(Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    // Each call builds a new factory; nothing is cached, so every get() runs AppModule again.
    return new AccountHelperFactory(contextProvider, accountManagerProvider);
  }

  /**
   * Usable directly with instances already at hand, bypassing the providers.
   */
  public static AccountHelper provideAccountHelper(Context context, AccountManager accountManager) {
    // A null AccountHelper from AppModule throws NullPointerException.
    return Preconditions.checkNotNull(AppModule.provideAccountHelper(context, accountManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
