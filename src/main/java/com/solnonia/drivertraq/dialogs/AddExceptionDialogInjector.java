/*
 * Gives AddExceptionDialog its event, daily, database, sync and device-preference helpers by
 * assigning its fields from outside the class.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.DriverDailyManager;

/**
 * Static setters that write AddExceptionDialog's dependency fields directly. Those fields must
 * stay reachable from this package, and they stay unset until these run.
 */
public final class AddExceptionDialogInjector {
   /**
    * Each setter only assigns the field. It checks nothing, including null, and a second call
    * replaces the earlier value.
    */
   public static void setEventFactory(AddExceptionDialog instance, EventFactory field) {
      instance.eventFactory = field;
   }

   /**
    * The field is named driverDailyUtil but holds a DriverDailyManager. Likewise,
    * driverDailyDbHelper below holds a DriverDailyProvider.
    */
   public static void setDriverDailyUtil(AddExceptionDialog instance, DriverDailyManager field) {
      instance.driverDailyUtil = field;
   }

   public static void setDriverDailyDbHelper(AddExceptionDialog instance, DriverDailyProvider field) {
      instance.driverDailyDbHelper = field;
   }

   public static void setSyncHelper(AddExceptionDialog instance, SyncHelper field) {
      instance.syncHelper = field;
   }

   public static void setDevicePrefs(AddExceptionDialog instance, VtDevicePreferences field) {
      instance.devicePrefs = field;
   }
}
