/*
 * Binds the country-cycle presenter contract to CountryCycleSelectorPresenter, which is built from
 * the manager's foreground session rather than from the manager itself.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.drivertraq.dialogs.countrycycle.CountryCycleContract;
import com.solnonia.drivertraq.dialogs.countrycycle.CountryCycleSelectorPresenter;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.util.DriverDailyManager;

import org.greenrobot.eventbus.EventBus;

public abstract class DialogModule {
   /**
    * Creates a new presenter on every call and reads the foreground session at that moment. A null
    * userSessionManager fails here with NullPointerException.
    */
   static CountryCycleContract.Presenter dataBinding(UserSessionManager userSessionManager, DriverDailyManager driverDailyManager, EventBus eventBus, EventFactory eventFactory) {
      return new CountryCycleSelectorPresenter(userSessionManager.getForegroundSession(), driverDailyManager, eventBus, eventFactory);
   }
}
