/*
 * Exposes the Resources of the injected Context through AppModule.provideResources, as a Dagger
 * factory that resolves the context on each get.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.res.Resources;

public final class ResourcesFactory implements dagger.internal.Factory {
   private final javax.inject.Provider<Context> contextProvider;
   @Override
   public Object get() {
      return this.provideResources();
   }
   public ResourcesFactory(javax.inject.Provider<Context> contextProvider) {
      this.contextProvider = contextProvider;
   }
   public Resources provideResources() {
      return provideResources(this.contextProvider.get());
   }
   public static ResourcesFactory create(javax.inject.Provider<Context> contextProvider) {
      return new ResourcesFactory(contextProvider);
   }
   /**
    * A null from AppModule.provideResources throws NullPointerException with the given message
    * instead of reaching the injected class.
    */
   public static Resources provideResources(Context context) {
      return dagger.internal.Preconditions.checkNotNull(AppModule.provideResources(context), "Cannot return null from a non-@Nullable @Provides method");
   }
}
