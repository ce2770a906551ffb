/*
 * Supplies an AccountCreator to dependency injection. It keeps eleven providers unresolved.
 * provide(), which get() also calls, resolves each one and passes the values to the static
 * provideAccountCreator, which calls AppModule.provideAccountCreator and rejects a null result.
 * create() and the constructor only store the providers. Nothing is cached, so every request runs
 * AppModule again with freshly resolved dependencies.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.AccountDetailsRequest;
import com.solnonia.vtlib.api.AccountPropertyRequest;
import com.solnonia.vtlib.api.MyUserApi;
import com.solnonia.vtlib.api.UserApi;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.authentication.authenticator.ServerAuthenticator;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for AccountCreator. It holds eleven dependency providers and resolves every one of them
 * on each provide() call.
 */
public final class AccountCreatorFactory implements Factory {
  /**
   * Held unresolved; a provider that fails only does so when an AccountCreator is requested.
   */
  private final javax.inject.Provider<Context> contextProvider;

  /**
   * Like the other ten, fetched anew on every provide(); whether that yields a new or a shared
   * instance depends on how the provider is bound.
   */
  private final javax.inject.Provider<AccountHelper> accountHelperProvider;

  /**
   * UserSessionManager's LOCK is the monitor AppLock exposes; this factory takes no lock itself.
   */
  private final javax.inject.Provider<UserSessionManager> userSessionManagerProvider;

  private final javax.inject.Provider<VtDevicePreferences> devicePreferencesProvider;

  private final javax.inject.Provider<AccountDetailsRequest> accountDetailsRequestProvider;

  private final javax.inject.Provider<AccountPropertyRequest> accountPropertyRequestProvider;

  /**
   * MyUserApi and UserApi are distinct types, as are all eleven parameter types, so a misordered
   * argument fails to compile rather than passing silently.
   */
  private final javax.inject.Provider<MyUserApi> myUserApiProvider;

  private final javax.inject.Provider<UserApi> userApiProvider;

  private final javax.inject.Provider<UserDbHelper> userDbHelperProvider;

  private final javax.inject.Provider<ServerAuthenticator> serverAuthenticatorProvider;

  /**
   * Last in the constructor and in provide(), matching the final parameter of
   * provideAccountCreator.
   */
  private final javax.inject.Provider<SyncHelper> syncHelperProvider;

  /**
   * Factory is implemented raw, so this returns Object; code that needs the typed result calls
   * provide() or casts.
   */
  @Override
  public Object get() {
    return provide();
  }

  /**
   * No argument is null-checked here; a null provider surfaces as a NullPointerException at the
   * first provide().
   */
  public AccountCreatorFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AccountHelper> accountHelperProvider, javax.inject.Provider<UserSessionManager> userSessionManagerProvider, javax.inject.Provider<VtDevicePreferences> devicePreferencesProvider, javax.inject.Provider<AccountDetailsRequest> accountDetailsRequestProvider, javax.inject.Provider<AccountPropertyRequest> accountPropertyRequestProvider, javax.inject.Provider<MyUserApi> myUserApiProvider, javax.inject.Provider<UserApi> userApiProvider, javax.inject.Provider<UserDbHelper> userDbHelperProvider, javax.inject.Provider<ServerAuthenticator> serverAuthenticatorProvider, javax.inject.Provider<SyncHelper> syncHelperProvider) {
    this.contextProvider = contextProvider;
    this.accountHelperProvider = accountHelperProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.devicePreferencesProvider = devicePreferencesProvider;
    this.accountDetailsRequestProvider = accountDetailsRequestProvider;
    this.accountPropertyRequestProvider = accountPropertyRequestProvider;
    this.myUserApiProvider = myUserApiProvider;
    this.userApiProvider = userApiProvider;
    this.userDbHelperProvider = userDbHelperProvider;
    this.serverAuthenticatorProvider = serverAuthenticatorProvider;
    // Every field is final and set once here, so a factory's providers never change after
    // construction.
    this.syncHelperProvider = syncHelperProvider;
  }

  /**
   * Resolution follows argument order. Every get() runs before AppModule.provideAccountCreator is
   * entered, even for dependencies the creator may never use.
   */
  public AccountCreator provide() {
    // Java evaluates these left to right: if serverAuthenticatorProvider.get() throws,
    // syncHelperProvider is never resolved and AppModule is never called.
    return provideAccountCreator(contextProvider.get(), accountHelperProvider.get(), userSessionManagerProvider.get(), devicePreferencesProvider.get(), accountDetailsRequestProvider.get(), accountPropertyRequestProvider.get(), myUserApiProvider.get(), userApiProvider.get(), userDbHelperProvider.get(), serverAuthenticatorProvider.get(), syncHelperProvider.get());
  }

  /**
   * Static creation hook. Nothing is resolved until provide() or get() is called.
   */
  public static AccountCreatorFactory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AccountHelper> accountHelperProvider,
      javax.inject.Provider<UserSessionManager> userSessionManagerProvider,
      javax.inject.Provider<VtDevicePreferences> devicePreferencesProvider,
      javax.inject.Provider<AccountDetailsRequest> accountDetailsRequestProvider,
      javax.inject.Provider<AccountPropertyRequest> accountPropertyRequestProvider,
      javax.inject.Provider<MyUserApi> myUserApiProvider, javax.inject.Provider<UserApi> userApiProvider,
      javax.inject.Provider<UserDbHelper> userDbHelperProvider,
      javax.inject.Provider<ServerAuthenticator> serverAuthenticatorProvider,
      javax.inject.Provider<SyncHelper> syncHelperProvider) {
    // Same as the constructor; each call returns a new factory that shares the given providers.
    return new AccountCreatorFactory(contextProvider, accountHelperProvider, userSessionManagerProvider, devicePreferencesProvider, accountDetailsRequestProvider, accountPropertyRequestProvider, myUserApiProvider, userApiProvider, userDbHelperProvider, serverAuthenticatorProvider, syncHelperProvider);
  }

  /**
   * The mAuthenticator parameter maps to the ServerAuthenticator slot, tenth in position. The
   * order must stay aligned with AppModule.provideAccountCreator, because the two API types and the
   * two request types could be swapped silently only if their types matched.
   */
  public static AccountCreator provideAccountCreator(Context context, AccountHelper accountHelper,
      UserSessionManager userSessionManager, VtDevicePreferences devicePreferences,
      AccountDetailsRequest accountDetailsRequest,
      AccountPropertyRequest accountPropertyRequest, MyUserApi myUserApi, UserApi userApi,
      UserDbHelper userDbHelper, ServerAuthenticator mAuthenticator, SyncHelper syncHelper) {
    // A null AccountCreator from the module is turned into a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(AppModule.provideAccountCreator(context, accountHelper, userSessionManager, devicePreferences, accountDetailsRequest, accountPropertyRequest, myUserApi, userApi, userDbHelper, mAuthenticator, syncHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
