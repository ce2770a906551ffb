/*
 * Declares an injector for ViewLogFragment with a nested factory type; neither interface adds
 * methods beyond AndroidInjector's own.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.drivertraq.viewlog.ViewLogFragment;

import dagger.android.AndroidInjector;

public abstract class ViewLogSubcomponentModule {
  public interface Subcomponent extends AndroidInjector<ViewLogFragment> {
    interface Builder extends AndroidInjector.Factory<ViewLogFragment> {
    }
  }
}
