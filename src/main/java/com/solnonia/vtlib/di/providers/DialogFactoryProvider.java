/*
 * Produces the country-cycle selector presenter: on each get it reads four providers and passes
 * their values to DialogModule.dataBinding, then returns the result after a null check.
 * dataBinding uses the session manager only to read its foreground session, so the presenter is
 * built around whichever session is in the foreground when get runs.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.drivertraq.dialogs.countrycycle.CountryCycleContract;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.util.DriverDailyManager;

import org.greenrobot.eventbus.EventBus;

public final class DialogFactoryProvider implements dagger.internal.Factory {
   /**
    * appProvider supplies the UserSessionManager, clockProvider the DriverDailyManager and
    * settingsProvider the EventFactory. Match them by type and position, not by name.
    */
   private final javax.inject.Provider<UserSessionManager> appProvider;
   private final javax.inject.Provider<DriverDailyManager> clockProvider;
   private final javax.inject.Provider<EventBus> eventBusProvider;
   private final javax.inject.Provider<EventFactory> settingsProvider;
   @Override
   public Object get() {
      return this.provideDialogFactory();
   }
   public DialogFactoryProvider(javax.inject.Provider<UserSessionManager> appProvider, javax.inject.Provider<DriverDailyManager> clockProvider, javax.inject.Provider<EventBus> eventBusProvider, javax.inject.Provider<EventFactory> settingsProvider) {
      this.appProvider = appProvider;
      this.clockProvider = clockProvider;
      this.eventBusProvider = eventBusProvider;
      this.settingsProvider = settingsProvider;
   }
   /**
    * Each call yields a new presenter, because dataBinding always constructs one.
    */
   public CountryCycleContract.Presenter provideDialogFactory() {
      return provideDialogFactory(this.appProvider.get(), this.clockProvider.get(), this.eventBusProvider.get(), this.settingsProvider.get());
   }
   public static DialogFactoryProvider create(javax.inject.Provider<UserSessionManager> appProvider, javax.inject.Provider<DriverDailyManager> clockProvider, javax.inject.Provider<EventBus> eventBusProvider, javax.inject.Provider<EventFactory> settingsProvider) {
      return new DialogFactoryProvider(appProvider, clockProvider, eventBusProvider, settingsProvider);
   }
   /**
    * Throws NullPointerException with the given message if dataBinding returns null. The arguments
    * themselves are not checked here.
    */
   public static CountryCycleContract.Presenter provideDialogFactory(UserSessionManager userSessionManager, DriverDailyManager driverDailyManager, EventBus eventBus, EventFactory eventFactory) {
      return dagger.internal.Preconditions.checkNotNull(DialogModule.dataBinding(userSessionManager, driverDailyManager, eventBus, eventFactory), "Cannot return null from a non-@Nullable @Provides method");
   }
}
