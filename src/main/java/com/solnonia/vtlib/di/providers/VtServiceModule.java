/*
 * Declares an AndroidInjector subcomponent for VtService together with its nested
 * AndroidInjector.Factory builder.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.services.VtService;

import dagger.android.AndroidInjector;

public abstract class VtServiceModule {
  public interface VtServiceSubcomponent extends AndroidInjector<VtService> {
    interface VtServiceBuilder extends AndroidInjector.Factory<VtService> {}
  }
}
