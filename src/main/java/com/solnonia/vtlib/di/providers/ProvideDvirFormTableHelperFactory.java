/*
 * Supplies a DvirFormTableHelper from a Context alone. provide() resolves the Context provider on
 * every call and passes it through the static helper to
 * ProvidersModule.provideDvirFormTableHelper, and get() forwards to provide().
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dvir.DvirFormTableHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * DvirFormTableHelper is the second input of the DriverDailyDocumentProvider module method, which
 * ProvideDriverDailyDocumentProviderFactory calls.
 */
public final class ProvideDvirFormTableHelperFactory implements Factory {
  private final Provider<Context> contextProvider;

  public ProvideDvirFormTableHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public DvirFormTableHelper provide() {
    // Nothing is cached here, so repeated calls build through the module each time.
    return provideDvirFormTableHelper(contextProvider.get());
  }

  public static ProvideDvirFormTableHelperFactory create(Provider<Context> contextProvider) {
    return new ProvideDvirFormTableHelperFactory(contextProvider);
  }

  /**
   * The value comes from ProvidersModule.provideDvirFormTableHelper. It fails on null rather than handing
   * null to dependents.
   */
  public static DvirFormTableHelper provideDvirFormTableHelper(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideDvirFormTableHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
