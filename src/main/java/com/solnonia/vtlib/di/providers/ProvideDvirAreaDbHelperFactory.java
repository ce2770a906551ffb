/*
 * Supplies a DvirAreaDbHelper built from a Context and a DvirPointProvider. provide() resolves
 * both providers on every call, Context first, and hands them to the static method that calls
 * ProvidersModule and throws on null. get() forwards to provide().
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * DvirAreaDbHelper is a parameter of the DvirFormDbHelper and DvirFormUserProvider module methods,
 * which receive it through a provider.
 */
public final class ProvideDvirAreaDbHelperFactory implements Factory {
  private final Provider<Context> contextProvider;
  /**
   * Supplies the DvirPointProvider passed as the second argument of the module method.
   */
  private final Provider<DvirPointProvider> providerProvider;

  public ProvideDvirAreaDbHelperFactory(Provider<Context> contextProvider, Provider<DvirPointProvider> providerProvider) {
    this.contextProvider = contextProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public DvirAreaDbHelper provide() {
    return provideDvirAreaDbHelper(contextProvider.get(), providerProvider.get());
  }

  public static ProvideDvirAreaDbHelperFactory create(Provider<Context> contextProvider, Provider<DvirPointProvider> providerProvider) {
    return new ProvideDvirAreaDbHelperFactory(contextProvider, providerProvider);
  }

  /**
   * The value comes from ProvidersModule.provideDvirAreaDbHelper. A null result throws instead of
   * propagating.
   */
  public static DvirAreaDbHelper provideDvirAreaDbHelper(Context context, DvirPointProvider dvirPointProvider) {
    return Preconditions.checkNotNull(ProvidersModule.provideDvirAreaDbHelper(context, dvirPointProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
