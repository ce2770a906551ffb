/*
 * Declares an AndroidInjector subcomponent for VbusService together with its nested
 * AndroidInjector.Factory builder interface.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.services.service_vbus.VbusService;

import dagger.android.AndroidInjector;

public abstract class VbusServiceModule {
  public interface VbusServiceSubcomponent extends AndroidInjector<VbusService> {
    interface VbusServiceBuilder extends AndroidInjector.Factory<VbusService> {}
  }
}
