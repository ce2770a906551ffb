/*
 * Declares an injector for SplashFragment with a nested factory type; neither interface adds
 * methods beyond those AndroidInjector defines.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.hvat.main_activity.SplashFragment;

import dagger.android.AndroidInjector;

public abstract class MainActivitySubcomponentModule {
  public interface Subcomponent extends AndroidInjector<SplashFragment> {
    interface Builder extends AndroidInjector.Factory<SplashFragment> {
    }
  }
}
