/*
 * Supplies a DvirFormUserProvider built from a Context, a DvirAreaDbHelper and a
 * DvirFormMediaDbHelper. provide() resolves the three providers on every call and passes them to
 * the static provideDvirFormUserProvider. That method calls ProvidersModule and turns a null
 * result into a NullPointerException, and get() forwards to provide().
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormUserProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideDvirFormUserProviderFactory implements Factory {
  private final Provider<Context> contextProvider;
  private final Provider<DvirAreaDbHelper> dvirAreaDbHelperProvider;
  private final Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider;

  public ProvideDvirFormUserProviderFactory(Provider<Context> contextProvider, Provider<DvirAreaDbHelper> dvirAreaDbHelperProvider, Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider) {
    this.contextProvider = contextProvider;
    this.dvirAreaDbHelperProvider = dvirAreaDbHelperProvider;
    this.dvirFormMediaDbHelperProvider = dvirFormMediaDbHelperProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public DvirFormUserProvider provide() {
    // Left-to-right resolution follows the module parameter order; if one provider throws, the
    // later ones and the module method are not reached.
    return provideDvirFormUserProvider(contextProvider.get(), dvirAreaDbHelperProvider.get(), dvirFormMediaDbHelperProvider.get());
  }

  public static ProvideDvirFormUserProviderFactory create(Provider<Context> contextProvider, Provider<DvirAreaDbHelper> dvirAreaDbHelperProvider, Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider) {
    return new ProvideDvirFormUserProviderFactory(contextProvider, dvirAreaDbHelperProvider, dvirFormMediaDbHelperProvider);
  }

  /**
   * Takes already-resolved values, so callers holding them can build without a factory; the null
   * check still applies, and its message becomes the exception text.
   */
  public static DvirFormUserProvider provideDvirFormUserProvider(Context context, DvirAreaDbHelper dvirAreaDbHelper, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
    return Preconditions.checkNotNull(ProvidersModule.provideDvirFormUserProvider(context, dvirAreaDbHelper, dvirFormMediaDbHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
