/*
 * Supplies an AccountPropertyReader to Dagger, built by AppModule.provideAccountPropertyReader
 * from a Context, an AccountPropertyDbHelper and a Gson instance. The three providers are stored
 * at construction and queried only inside get(), so each request reads them again and calls the
 * module method again, and the factory itself keeps no result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SettingsFactory implements Factory<AccountPropertyReader> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountPropertyDbHelper> storeProvider;

  private final Provider<Gson> gsonProvider;

  public SettingsFactory(Provider<Context> contextProvider,
      Provider<AccountPropertyDbHelper> storeProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AccountPropertyReader get() {
    // Evaluation runs left to right: Context, then the helper, then Gson; if any provider throws,
    // the later ones are not asked and no reader is built.
    return provideAccountPropertyReader(contextProvider.get(), storeProvider.get(), gsonProvider.get());
  }

  public static SettingsFactory create(Provider<Context> contextProvider,
      Provider<AccountPropertyDbHelper> storeProvider, Provider<Gson> gsonProvider) {
    return new SettingsFactory(contextProvider, storeProvider, gsonProvider);
  }

  /**
   * The store and gson arguments pass unchanged into AppModule.provideAccountPropertyReader, in that order
   * after the Context.
   */
  public static AccountPropertyReader provideAccountPropertyReader(Context context,
      AccountPropertyDbHelper store, Gson gson) {
    return Preconditions.checkNotNull(AppModule.provideAccountPropertyReader(context, store, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
