/*
 * Each get resolves the database helper first and the account helper second, then passes both
 * through the static provideUserUtils, so every path to a UserUtils ends in the same null check.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.util.UserUtils;

/**
 * Dagger factory creating UserUtils from a UserDbHelper and an AccountHelper via
 * AppModule.provideUserUtils.
 */
public final class UtilsFactory implements dagger.internal.Factory {
   /**
    * storeProvider yields the UserDbHelper and authenticationProvider yields the AccountHelper.
    * The constructor, create and provideUserUtils all take them in that order.
    */
   private final javax.inject.Provider<UserDbHelper> storeProvider;
   private final javax.inject.Provider<AccountHelper> authenticationProvider;
   @Override
   public Object get() {
      // Returns Object because the Factory is raw. Typed callers use provideUserUtils().
      return this.provideUserUtils();
   }
   public UtilsFactory(javax.inject.Provider<UserDbHelper> storeProvider, javax.inject.Provider<AccountHelper> authenticationProvider) {
      this.storeProvider = storeProvider;
      this.authenticationProvider = authenticationProvider;
   }
   public UserUtils provideUserUtils() {
      return provideUserUtils(this.storeProvider.get(), this.authenticationProvider.get());
   }
   public static UtilsFactory create(javax.inject.Provider<UserDbHelper> storeProvider, javax.inject.Provider<AccountHelper> authenticationProvider) {
      return new UtilsFactory(storeProvider, authenticationProvider);
   }
   /**
    * A null from AppModule.provideUserUtils is turned into a NullPointerException here.
    */
   public static UserUtils provideUserUtils(UserDbHelper userDbHelper, AccountHelper accountHelper) {
      return dagger.internal.Preconditions.checkNotNull(AppModule.provideUserUtils(userDbHelper, accountHelper), "Cannot return null from a non-@Nullable @Provides method");
   }
}
