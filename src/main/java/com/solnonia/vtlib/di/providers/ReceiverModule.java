/*
 * Declares a Dagger-Android injector and its factory for VtBroadcastReceiver, so that the
 * receiver's members can be injected.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.hos_integration.receivers.VtBroadcastReceiver;

public abstract class ReceiverModule {
   public interface ReceiverBuilder extends dagger.android.AndroidInjector<VtBroadcastReceiver> {
      public interface ReceiverBuilderFactory extends dagger.android.AndroidInjector.Factory<VtBroadcastReceiver> {
      }
   }
}
