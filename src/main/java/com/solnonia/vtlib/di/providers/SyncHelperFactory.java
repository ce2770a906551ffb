/*
 * Yields SyncHelper objects for injection: get forwards to the no-argument provideSyncHelper,
 * which resolves a Context and an AccountHelper and passes them to the static overload, which
 * calls AppModule and null-checks the result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;

/**
 * Dagger factory yielding the SyncHelper from AppModule.provideSyncHelper, built from a Context and
 * an AccountHelper.
 */
public final class SyncHelperFactory implements dagger.internal.Factory {
   private final javax.inject.Provider<Context> contextProvider;
   /**
    * Supplies the AccountHelper passed second; both providers are read only in the no-argument
    * provideSyncHelper.
    */
   private final javax.inject.Provider<AccountHelper> authenticationProvider;
   /**
    * Factory is implemented without a type argument, so get is declared to return Object.
    */
   @Override
   public Object get() {
      return this.provideSyncHelper();
   }
   public SyncHelperFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AccountHelper> authenticationProvider) {
      this.contextProvider = contextProvider;
      this.authenticationProvider = authenticationProvider;
   }
   public SyncHelper provideSyncHelper() {
      // Java chooses between the two provideSyncHelper methods by argument count, so this
      // two-argument call reaches the static overload rather than recursing.
      return provideSyncHelper(this.contextProvider.get(), this.authenticationProvider.get());
   }
   public static SyncHelperFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AccountHelper> authenticationProvider) {
      return new SyncHelperFactory(contextProvider, authenticationProvider);
   }
   /**
    * A null result from AppModule.provideSyncHelper fails fast with NullPointerException instead of
    * reaching the injection site.
    */
   public static SyncHelper provideSyncHelper(Context context, AccountHelper accountHelper) {
      return dagger.internal.Preconditions.checkNotNull(AppModule.provideSyncHelper(context, accountHelper), "Cannot return null from a non-@Nullable @Provides method");
   }
}
