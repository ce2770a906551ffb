/*
 * Declares an injector for DriverLogFormDialogFragment and its nested factory type; neither
 * interface adds methods to AndroidInjector's.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.drivertraq.dialogs.DriverLogFormDialogFragment;

import dagger.android.AndroidInjector;

public abstract class DialogsSubcomponentModule {
  public interface Subcomponent extends AndroidInjector<DriverLogFormDialogFragment> {
    interface Builder extends AndroidInjector.Factory<DriverLogFormDialogFragment> {
    }
  }
}
