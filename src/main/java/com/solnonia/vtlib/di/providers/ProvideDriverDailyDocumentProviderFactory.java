/*
 * Supplies a DriverDailyDocumentProvider built from a Context and a DvirFormTableHelper. provide()
 * resolves both providers on every call and passes them to the static method, which calls
 * ProvidersModule and throws rather than return null. get() and create only forward to provide()
 * and the constructor.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormTableHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideDriverDailyDocumentProviderFactory implements Factory {
  private final Provider<Context> contextProvider;
  /**
   * Supplies the DvirFormTableHelper, the second argument of the module method.
   */
  private final Provider<DvirFormTableHelper> providerProvider;

  public ProvideDriverDailyDocumentProviderFactory(Provider<Context> contextProvider, Provider<DvirFormTableHelper> providerProvider) {
    this.contextProvider = contextProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public DriverDailyDocumentProvider provide() {
    // Both providers are resolved again on each call, since nothing is cached here.
    return provideDriverDailyDocumentProvider(contextProvider.get(), providerProvider.get());
  }

  public static ProvideDriverDailyDocumentProviderFactory create(Provider<Context> contextProvider, Provider<DvirFormTableHelper> providerProvider) {
    return new ProvideDriverDailyDocumentProviderFactory(contextProvider, providerProvider);
  }

  /**
   * The value comes from ProvidersModule.provideDriverDailyDocumentProvider. A null result throws a
   * NullPointerException with the message below.
   */
  public static DriverDailyDocumentProvider provideDriverDailyDocumentProvider(Context context, DvirFormTableHelper dvirFormTableHelper) {
    return Preconditions.checkNotNull(ProvidersModule.provideDriverDailyDocumentProvider(context, dvirFormTableHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
