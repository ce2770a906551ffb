/*
 * Builds the main ViewModel by resolving eight providers on each get and passing their values by
 * position to AppModule.provideMainViewModel. The declared return type is the base ViewModel
 * class, so AppModule decides the concrete type, and a caller that needs more than ViewModel must
 * cast. A null result becomes NullPointerException before anything reaches the caller. The
 * providers are held from construction and asked for values only when get runs, so a dependency
 * that fails to build shows up at that point.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.UserUtils;

public final class ViewModelFactory implements dagger.internal.Factory {
   /**
    * Field names do not follow their types: appProvider is the UserSessionManager, utilsProvider
    * the UserUtils, commonUtilsProvider the AccountPropertyReader and databaseProvider the
    * UserPreferenceProvider.
    */
   private final javax.inject.Provider<UserSessionManager> appProvider;
   private final javax.inject.Provider<AccountHelper> authenticationProvider;
   private final javax.inject.Provider<UserUtils> utilsProvider;
   private final javax.inject.Provider<AccountCreator> accountProvider;
   private final javax.inject.Provider<Context> contextProvider;
   private final javax.inject.Provider<AccountPropertyReader> commonUtilsProvider;
   private final javax.inject.Provider<UserPreferenceProvider> databaseProvider;
   private final javax.inject.Provider<VtDevicePreferences> devicePreferencesProvider;
   @Override
   public Object get() {
      return this.provideViewModel();
   }
   /**
    * The eight parameters must stay in the same order in the constructor, create and both
    * provideViewModel overloads; contextProvider sits fifth and commonUtilsProvider sixth. No
    * provider is called here.
    */
   public ViewModelFactory(javax.inject.Provider<UserSessionManager> appProvider, javax.inject.Provider<AccountHelper> authenticationProvider, javax.inject.Provider<UserUtils> utilsProvider, javax.inject.Provider<AccountCreator> accountProvider, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AccountPropertyReader> commonUtilsProvider, javax.inject.Provider<UserPreferenceProvider> databaseProvider, javax.inject.Provider<VtDevicePreferences> devicePreferencesProvider) {
      this.appProvider = appProvider;
      this.authenticationProvider = authenticationProvider;
      this.utilsProvider = utilsProvider;
      this.accountProvider = accountProvider;
      this.contextProvider = contextProvider;
      this.commonUtilsProvider = commonUtilsProvider;
      this.databaseProvider = databaseProvider;
      this.devicePreferencesProvider = devicePreferencesProvider;
   }
   /**
    * Values are requested in parameter order, session manager first and device preferences last. A
    * throwing provider stops the call before the later ones are asked.
    */
   public ViewModel provideViewModel() {
      return provideViewModel(this.appProvider.get(), this.authenticationProvider.get(), this.utilsProvider.get(), this.accountProvider.get(), this.contextProvider.get(), this.commonUtilsProvider.get(), this.databaseProvider.get(), this.devicePreferencesProvider.get());
   }
   public static ViewModelFactory create(javax.inject.Provider<UserSessionManager> appProvider, javax.inject.Provider<AccountHelper> authenticationProvider, javax.inject.Provider<UserUtils> utilsProvider, javax.inject.Provider<AccountCreator> accountProvider, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AccountPropertyReader> commonUtilsProvider, javax.inject.Provider<UserPreferenceProvider> databaseProvider, javax.inject.Provider<VtDevicePreferences> devicePreferencesProvider) {
      return new ViewModelFactory(appProvider, authenticationProvider, utilsProvider, accountProvider, contextProvider, commonUtilsProvider, databaseProvider, devicePreferencesProvider);
   }
   /**
    * Only the result is null-checked, so a null argument goes to AppModule unchanged.
    */
   public static ViewModel provideViewModel(UserSessionManager userSessionManager, AccountHelper accountHelper, UserUtils userUtils, AccountCreator accountCreator, Context context, AccountPropertyReader accountPropertyReader, UserPreferenceProvider userPreferenceProvider, VtDevicePreferences devicePreferences) {
      return dagger.internal.Preconditions.checkNotNull(AppModule.provideMainViewModel(userSessionManager, accountHelper, userUtils, accountCreator, context, accountPropertyReader, userPreferenceProvider, devicePreferences), "Cannot return null from a non-@Nullable @Provides method");
   }
}
