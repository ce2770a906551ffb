/*
 * Supplies an AccountManager to Dagger. get() takes a Context from the injected provider and hands
 * it to the static provideAccountManager, which delegates to AppModule.provideAccountManager.
 */
package com.solnonia.vtlib.di.providers;

import android.accounts.AccountManager;
import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AccountManagerFactory implements Factory<AccountManager> {
  private final Provider<Context> contextProvider;

  public AccountManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountManager get() {
    return provideAccountManager(contextProvider.get());
  }

  public static AccountManagerFactory create(Provider<Context> contextProvider) {
    return new AccountManagerFactory(contextProvider);
  }

  /**
   * Can be called without a factory instance. If AppModule returns null, checkNotNull throws a
   * NullPointerException carrying the quoted message, so null is not passed on.
   */
  public static AccountManager provideAccountManager(Context context) {
    return Preconditions.checkNotNull(AppModule.provideAccountManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
