/*
 * Constructs the equipment presenter, reordering its inputs and replacing the session manager with
 * its current foreground session.
 */
package com.solnonia.vtlib.di.providers;

import android.content.ContentResolver;

import com.solnonia.drivertraq.equipment.manage.EquipmentContract;
import com.solnonia.drivertraq.equipment.manage.EquipmentPresenterImpl;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.scheduler.SchedulerProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AssetManager;

public abstract class EquipmentModule {
  static EquipmentContract.EquipmentPresenter provideEquipmentPresenter(EquipmentContract.EquipmentView view, UserSessionManager userSessionManager, ContentResolver resolver, AssetManager assetManager, SchedulerProvider schedulerProvider, SyncHelper syncHelper) {
      // getForegroundSession is read once here, so the presenter receives whatever session is in
      // the foreground when it is built. resolver moves ahead of assetManager and the session in
      // the constructor call.
      return new EquipmentPresenterImpl(view, resolver, assetManager, userSessionManager.getForegroundSession(), schedulerProvider, syncHelper);
  }
}
