/*
 * Supplies a WifiManager obtained from the injected Context by AppModule.provideWifiManager,
 * resolving the context on each get.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class WifiManagerFactory implements dagger.internal.Factory {
   private final javax.inject.Provider<Context> contextProvider;
   @Override
   public Object get() {
      return this.provideWifiManager();
   }
   public WifiManagerFactory(javax.inject.Provider<Context> contextProvider) {
      this.contextProvider = contextProvider;
   }
   public WifiManager provideWifiManager() {
      return provideWifiManager(this.contextProvider.get());
   }
   public static WifiManagerFactory create(javax.inject.Provider<Context> contextProvider) {
      return new WifiManagerFactory(contextProvider);
   }
   /**
    * A null from AppModule.provideWifiManager fails injection here with NullPointerException
    * rather than reaching the caller.
    */
   public static WifiManager provideWifiManager(Context context) {
      return dagger.internal.Preconditions.checkNotNull(AppModule.provideWifiManager(context), "Cannot return null from a non-@Nullable @Provides method");
   }
}
