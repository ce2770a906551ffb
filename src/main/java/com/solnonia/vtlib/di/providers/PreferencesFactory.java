/*
 * Builds VtDevicePreferences from a Context and a SharedPreferences through
 * AppModule.provideDevicePreferences. Each get resolves the context first and the preferences
 * second, and a null result is rejected with NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnonia.vtlib.preferences.VtDevicePreferences;

public final class PreferencesFactory implements dagger.internal.Factory {
   private final javax.inject.Provider<Context> contextProvider;
   /**
    * The SharedPreferences instance comes from its own provider, so which store backs the device
    * preferences is decided where that binding is declared, not here.
    */
   private final javax.inject.Provider<SharedPreferences> sharedPreferencesProvider;
   @Override
   public Object get() {
      return this.providePreferences();
   }
   public PreferencesFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<SharedPreferences> sharedPreferencesProvider) {
      this.contextProvider = contextProvider;
      this.sharedPreferencesProvider = sharedPreferencesProvider;
   }
   public VtDevicePreferences providePreferences() {
      return providePreferences(this.contextProvider.get(), this.sharedPreferencesProvider.get());
   }
   public static PreferencesFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<SharedPreferences> sharedPreferencesProvider) {
      return new PreferencesFactory(contextProvider, sharedPreferencesProvider);
   }
   /**
    * Both get and providePreferences() reach this static overload. Only the result is
    * null-checked; the context and preferences arguments are not.
    */
   public static VtDevicePreferences providePreferences(Context context, SharedPreferences preferences) {
      return dagger.internal.Preconditions.checkNotNull(AppModule.provideDevicePreferences(context, preferences), "Cannot return null from a non-@Nullable @Provides method");
   }
}
