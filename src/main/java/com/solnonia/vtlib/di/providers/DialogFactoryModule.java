/*
 * Builds the start-break presenter from a Context, the foreground session of a UserSessionManager
 * and an EventFactory, exposed as a static method on an abstract class that is never instantiated.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.drivertraq.dialogs.startbreak.StartBreakContract;
import com.solnonia.drivertraq.dialogs.startbreak.StartBreakPresenterImpl;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.driverhistory.EventFactory;

public abstract class DialogFactoryModule {
  static StartBreakContract.StartBreakPresenter provideDialogBuilder(
      Context context, UserSessionManager app, EventFactory dialogListener) {
    // The foreground session is read at the moment this is called, so each presenter captures
    // whichever session is current then. A null app throws NullPointerException here.
    return new StartBreakPresenterImpl(context, app.getForegroundSession(), dialogListener);
  }
}
