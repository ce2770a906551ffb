/*
 * The constructor only stores the providers, so no dependency, including the two API types, is
 * built until a WorkerFactory is requested. On request, the values go by position to the static
 * provideConfiguration, which calls AppModule and rejects a null result with NullPointerException.
 * The WorkerFactory is then returned unchanged.
 */
package com.solnonia.vtlib.di.providers;

import android.accounts.AccountManager;

import com.solnonia.vtlib.api.MessagingTokenApi;
import com.solnonia.vtlib.api.MyUserApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.work.workers.AccountDataCleanup;

/**
 * Dagger factory for the androidx.work.WorkerFactory value built by AppModule.provideWorkManagerFactory from
 * eight dependencies.
 */
public final class WorkConfigurationFactory implements dagger.internal.Factory {
   /**
    * Field names differ from their types: eventProvider carries a MessagingTokenApi,
    * listenerProvider a MyUserApi, workersProvider an AccountDataCleanup, dataProvider a
    * WebPageCacheProvider and repositoryProvider a SyncHelper.
    */
   private final javax.inject.Provider<AccountHelper> authenticationProvider;
   private final javax.inject.Provider<AccountManager> accountManagerProvider;
   private final javax.inject.Provider<VtDevicePreferences> devicePreferencesProvider;
   private final javax.inject.Provider<MessagingTokenApi> eventProvider;
   private final javax.inject.Provider<MyUserApi> listenerProvider;
   private final javax.inject.Provider<AccountDataCleanup> workersProvider;
   private final javax.inject.Provider<WebPageCacheProvider> dataProvider;
   private final javax.inject.Provider<SyncHelper> repositoryProvider;
   @Override
   public Object get() {
      return this.provideConfiguration();
   }
   /**
    * Only stores the providers. The order here must match create and the static
    * provideConfiguration, because all three pass their arguments by position.
    */
   public WorkConfigurationFactory(javax.inject.Provider<AccountHelper> authenticationProvider, javax.inject.Provider<AccountManager> accountManagerProvider, javax.inject.Provider<VtDevicePreferences> devicePreferencesProvider, javax.inject.Provider<MessagingTokenApi> eventProvider, javax.inject.Provider<MyUserApi> listenerProvider, javax.inject.Provider<AccountDataCleanup> workersProvider, javax.inject.Provider<WebPageCacheProvider> dataProvider, javax.inject.Provider<SyncHelper> repositoryProvider) {
      this.authenticationProvider = authenticationProvider;
      this.accountManagerProvider = accountManagerProvider;
      this.devicePreferencesProvider = devicePreferencesProvider;
      this.eventProvider = eventProvider;
      this.listenerProvider = listenerProvider;
      this.workersProvider = workersProvider;
      this.dataProvider = dataProvider;
      this.repositoryProvider = repositoryProvider;
   }
   public androidx.work.WorkerFactory provideConfiguration() {
      // Every get resolves all eight providers, including the AccountDataCleanup and SyncHelper, before
      // the AppModule call.
      return provideConfiguration(this.authenticationProvider.get(), this.accountManagerProvider.get(), this.devicePreferencesProvider.get(), this.eventProvider.get(), this.listenerProvider.get(), this.workersProvider.get(), this.dataProvider.get(), this.repositoryProvider.get());
   }
   /**
    * Passes its eight arguments to the constructor unchanged and in the same order.
    */
   public static WorkConfigurationFactory create(javax.inject.Provider<AccountHelper> authenticationProvider, javax.inject.Provider<AccountManager> accountManagerProvider, javax.inject.Provider<VtDevicePreferences> devicePreferencesProvider, javax.inject.Provider<MessagingTokenApi> eventProvider, javax.inject.Provider<MyUserApi> listenerProvider, javax.inject.Provider<AccountDataCleanup> workersProvider, javax.inject.Provider<WebPageCacheProvider> dataProvider, javax.inject.Provider<SyncHelper> repositoryProvider) {
      return new WorkConfigurationFactory(authenticationProvider, accountManagerProvider, devicePreferencesProvider, eventProvider, listenerProvider, workersProvider, dataProvider, repositoryProvider);
   }
   /**
    * The AccountDataCleanup argument is named syncWorker here and passed sixth. Only the returned
    * WorkerFactory is null-checked, not the arguments.
    */
   public static androidx.work.WorkerFactory provideConfiguration(AccountHelper accountHelper, AccountManager accountManager, VtDevicePreferences devicePreferences, MessagingTokenApi messagingTokenApi, MyUserApi myUserApi, AccountDataCleanup syncWorker, WebPageCacheProvider webPageCacheProvider, SyncHelper syncHelper) {
      return dagger.internal.Preconditions.checkNotNull(AppModule.provideWorkManagerFactory(accountHelper, accountManager, devicePreferences, messagingTokenApi, myUserApi, syncWorker, webPageCacheProvider, syncHelper), "Cannot return null from a non-@Nullable @Provides method");
   }
}
