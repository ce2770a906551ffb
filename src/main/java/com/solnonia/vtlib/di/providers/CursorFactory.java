/*
 * Builds AccountPropertyDbHelper instances for injection. Each get() asks the Context provider for
 * a context and passes it to ProvidersModule.provideAccountPropertyDbHelper, which constructs a
 * new helper on every call.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CursorFactory implements Factory<AccountPropertyDbHelper> {
  private final Provider<Context> contextProvider;

  public CursorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountPropertyDbHelper get() {
    return provideAccountPropertyDbHelper(contextProvider.get());
  }

  public static CursorFactory create(Provider<Context> contextProvider) {
    return new CursorFactory(contextProvider);
  }

  /**
   * Static entry point that works without a factory instance. A null result from the module is
   * rejected with a NullPointerException rather than injected.
   */
  public static AccountPropertyDbHelper provideAccountPropertyDbHelper(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideAccountPropertyDbHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
