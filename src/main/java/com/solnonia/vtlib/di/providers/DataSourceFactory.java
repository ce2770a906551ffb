/*
 * Builds the UserSessionFactory by resolving five providers and passing their values by position
 * to AppModule.provideUserSessionFactory. Both get and the instance provideUserSessionFactory go
 * through the static overload, so every path ends in the same null check. The providers are stored
 * at construction and are asked for values only when get runs.
 */
package com.solnonia.vtlib.di.providers;

import android.content.res.Resources;

import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.viewmodel.HosAlgorithmManagerFactory;
import com.solnonia.vtlib.viewmodel.UserSessionFactory;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.AccountPropertyReader;

public final class DataSourceFactory implements dagger.internal.Factory {
   /**
    * Field names do not describe their types: databaseProvider carries a UserPreferenceProvider
    * and dataSourceBuilderProvider carries a HosAlgorithmManagerFactory. Wiring depends on type
    * and position alone.
    */
   private final javax.inject.Provider<AccountHelper> authenticationProvider;
   private final javax.inject.Provider<UserPreferenceProvider> databaseProvider;
   private final javax.inject.Provider<AccountPropertyReader> utilsProvider;
   private final javax.inject.Provider<Resources> resourcesProvider;
   private final javax.inject.Provider<HosAlgorithmManagerFactory> dataSourceBuilderProvider;
   @Override
   public Object get() {
      return this.provideUserSessionFactory();
   }
   /**
    * Five providers are kept in the order used by provideUserSessionFactory; swapping two of the same type
    * would compile silently.
    */
   public DataSourceFactory(javax.inject.Provider<AccountHelper> authenticationProvider, javax.inject.Provider<UserPreferenceProvider> databaseProvider, javax.inject.Provider<AccountPropertyReader> utilsProvider, javax.inject.Provider<Resources> resourcesProvider, javax.inject.Provider<HosAlgorithmManagerFactory> dataSourceBuilderProvider) {
      this.authenticationProvider = authenticationProvider;
      this.databaseProvider = databaseProvider;
      this.utilsProvider = utilsProvider;
      this.resourcesProvider = resourcesProvider;
      this.dataSourceBuilderProvider = dataSourceBuilderProvider;
   }
   /**
    * Asks each provider for a value in parameter order on every call. Whether those values are
    * shared depends on how each provider is scoped, not on this class.
    */
   public UserSessionFactory provideUserSessionFactory() {
      return provideUserSessionFactory(this.authenticationProvider.get(), this.databaseProvider.get(), this.utilsProvider.get(), this.resourcesProvider.get(), this.dataSourceBuilderProvider.get());
   }
   /**
    * Passes its five arguments straight to the constructor in the same order.
    */
   public static DataSourceFactory create(javax.inject.Provider<AccountHelper> authenticationProvider, javax.inject.Provider<UserPreferenceProvider> databaseProvider, javax.inject.Provider<AccountPropertyReader> utilsProvider, javax.inject.Provider<Resources> resourcesProvider, javax.inject.Provider<HosAlgorithmManagerFactory> dataSourceBuilderProvider) {
      return new DataSourceFactory(authenticationProvider, databaseProvider, utilsProvider, resourcesProvider, dataSourceBuilderProvider);
   }
   /**
    * Delegates to AppModule.provideUserSessionFactory and rejects a null result with
    * NullPointerException.
    */
   public static UserSessionFactory provideUserSessionFactory(AccountHelper accountHelper, UserPreferenceProvider userPreferenceProvider, AccountPropertyReader accountPropertyReader, Resources resources, HosAlgorithmManagerFactory hosAlgorithmManagerFactory) {
      return dagger.internal.Preconditions.checkNotNull(AppModule.provideUserSessionFactory(accountHelper, userPreferenceProvider, accountPropertyReader, resources, hosAlgorithmManagerFactory), "Cannot return null from a non-@Nullable @Provides method");
   }
}
