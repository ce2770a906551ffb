/*
 * Turns the map from ViewModel class to provider into a ViewModelProvider.Factory through
 * AppModule.provideViewModelFactory. The map is read from its provider on each get, and a null
 * factory is rejected with NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

public final class ViewModelProviderFactory implements dagger.internal.Factory {
   /**
    * The map's values are providers, so reading the map builds no ViewModel. Each one is created
    * only when its own provider is asked.
    */
   private final javax.inject.Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> viewModelMapProvider;
   @Override
   public Object get() {
      return this.provideFactory();
   }
   public ViewModelProviderFactory(javax.inject.Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> viewModelMapProvider) {
      this.viewModelMapProvider = viewModelMapProvider;
   }
   public ViewModelProvider.Factory provideFactory() {
      return provideFactory(this.viewModelMapProvider.get());
   }
   public static ViewModelProviderFactory create(javax.inject.Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> viewModelMapProvider) {
      return new ViewModelProviderFactory(viewModelMapProvider);
   }
   public static ViewModelProvider.Factory provideFactory(Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> viewModelProviders) {
      return dagger.internal.Preconditions.checkNotNull(AppModule.provideViewModelFactory(viewModelProviders), "Cannot return null from a non-@Nullable @Provides method");
   }
}
