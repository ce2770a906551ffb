/*
 * Wraps AuthenticationModule.provideAuthenticator as a Dagger factory. It holds ten providers, and
 * on each get it asks every one of them for a value in constructor order, then passes the values
 * by position to the module method. The result is null-checked before it is returned, so a null
 * from the module shows up as a NullPointerException at injection time rather than later. Because
 * the Factory interface is raw, get returns Object; callers that need the typed handler use the
 * instance provideAuthenticator.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.api.AccountPropertyRequest;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.AuthListeners;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.scheduler.SchedulerProvider;
import com.solnonia.vtlib.util.AccountPropertyReader;

public final class AuthenticatorFactory implements dagger.internal.Factory {
   /**
    * Fields are matched to values only by constructor position and generic type, not by name. For
    * example, timeProvider carries an AccountPropertyRequest and settingsProvider carries a
    * SchedulerProvider.
    */
   private final javax.inject.Provider<Context> contextProvider;
   private final javax.inject.Provider<AccountCreator> accountAuthenticatorProvider;
   private final javax.inject.Provider<AccountHelper> authProvider;
   private final javax.inject.Provider<AccountPropertyRequest> timeProvider;
   private final javax.inject.Provider<AccountPropertyReader> utilsProvider;
   private final javax.inject.Provider<UserSessionManager> appProvider;
   private final javax.inject.Provider<AuthListeners.AuthFlowListener> authActivityProvider;
   private final javax.inject.Provider<VtDevicePreferences> preferencesProvider;
   private final javax.inject.Provider<Intent> intentProvider;
   private final javax.inject.Provider<SchedulerProvider> settingsProvider;
   @Override
   public Object get() {
      return this.provideAuthenticator();
   }
   /**
    * Only stores the providers and calls none of them, so no dependency is resolved until get
    * runs. The parameter order must match create and the static provideAuthenticator.
    */
   public AuthenticatorFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AccountCreator> accountAuthenticatorProvider, javax.inject.Provider<AccountHelper> authProvider, javax.inject.Provider<AccountPropertyRequest> timeProvider, javax.inject.Provider<AccountPropertyReader> utilsProvider, javax.inject.Provider<UserSessionManager> appProvider, javax.inject.Provider<AuthListeners.AuthFlowListener> authActivityProvider, javax.inject.Provider<VtDevicePreferences> preferencesProvider, javax.inject.Provider<Intent> intentProvider, javax.inject.Provider<SchedulerProvider> settingsProvider) {
      this.contextProvider = contextProvider;
      this.accountAuthenticatorProvider = accountAuthenticatorProvider;
      this.authProvider = authProvider;
      this.timeProvider = timeProvider;
      this.utilsProvider = utilsProvider;
      this.appProvider = appProvider;
      this.authActivityProvider = authActivityProvider;
      this.preferencesProvider = preferencesProvider;
      this.intentProvider = intentProvider;
      this.settingsProvider = settingsProvider;
   }
   /**
    * Values are requested in parameter order, context first and scheduler last. If a provider
    * throws, the later providers are never asked.
    */
   public AuthListeners.AuthRequestHandler provideAuthenticator() {
      return provideAuthenticator(this.contextProvider.get(), this.accountAuthenticatorProvider.get(), this.authProvider.get(), this.timeProvider.get(), this.utilsProvider.get(), this.appProvider.get(), this.authActivityProvider.get(), this.preferencesProvider.get(), this.intentProvider.get(), this.settingsProvider.get());
   }
   /**
    * Does the same as the constructor and passes its ten arguments in the same order.
    */
   public static AuthenticatorFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AccountCreator> accountAuthenticatorProvider, javax.inject.Provider<AccountHelper> authProvider, javax.inject.Provider<AccountPropertyRequest> timeProvider, javax.inject.Provider<AccountPropertyReader> utilsProvider, javax.inject.Provider<UserSessionManager> appProvider, javax.inject.Provider<AuthListeners.AuthFlowListener> authActivityProvider, javax.inject.Provider<VtDevicePreferences> preferencesProvider, javax.inject.Provider<Intent> intentProvider, javax.inject.Provider<SchedulerProvider> settingsProvider) {
      return new AuthenticatorFactory(contextProvider, accountAuthenticatorProvider, authProvider, timeProvider, utilsProvider, appProvider, authActivityProvider, preferencesProvider, intentProvider, settingsProvider);
   }
   /**
    * Can be called without a factory instance by anyone who already holds the ten values. Only the
    * result is null-checked, so a null intent passes through and is treated as not adding an
    * account.
    */
   public static AuthListeners.AuthRequestHandler provideAuthenticator(Context context, AccountCreator accountCreator, AccountHelper accountHelper, AccountPropertyRequest accountPropertyRequest, AccountPropertyReader accountPropertyReader, UserSessionManager userSessionManager, AuthListeners.AuthFlowListener authFlowListener, VtDevicePreferences devicePreferences, Intent intent, SchedulerProvider schedulerProvider) {
      return dagger.internal.Preconditions.checkNotNull(AuthenticationModule.provideAuthenticator(context, accountCreator, accountHelper, accountPropertyRequest, accountPropertyReader, userSessionManager, authFlowListener, devicePreferences, intent, schedulerProvider), "Cannot return null from a non-@Nullable @Provides method");
   }
}
