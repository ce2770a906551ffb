/*
 * Supplies a DvirFormDbHelper built from a Context, a DvirAreaDbHelper and a
 * DvirFormMediaDbHelper. provide() resolves the three providers on every call and passes them to
 * the static provideDvirFormDbHelper, which calls ProvidersModule and throws on a null result.
 * get() forwards to provide().
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Takes the same three dependency types as ProvideDvirFormUserProviderFactory, but its result
 * comes from a different module method.
 */
public final class ProvideDvirFormDbHelperFactory implements Factory {
  private final Provider<Context> contextProvider;
  /**
   * ProvideDvirAreaDbHelperFactory builds this type from a Context and a DvirPointProvider when
   * that factory is the one passed in.
   */
  private final Provider<DvirAreaDbHelper> dvirAreaDbHelperProvider;
  private final Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider;

  public ProvideDvirFormDbHelperFactory(Provider<Context> contextProvider, Provider<DvirAreaDbHelper> dvirAreaDbHelperProvider, Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider) {
    this.contextProvider = contextProvider;
    this.dvirAreaDbHelperProvider = dvirAreaDbHelperProvider;
    this.dvirFormMediaDbHelperProvider = dvirFormMediaDbHelperProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public DvirFormDbHelper provide() {
    // The providers are resolved left to right, so a throwing DvirAreaDbHelper provider keeps the
    // DvirFormMediaDbHelper provider from being resolved.
    return provideDvirFormDbHelper(contextProvider.get(), dvirAreaDbHelperProvider.get(), dvirFormMediaDbHelperProvider.get());
  }

  public static ProvideDvirFormDbHelperFactory create(Provider<Context> contextProvider, Provider<DvirAreaDbHelper> dvirAreaDbHelperProvider, Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider) {
    return new ProvideDvirFormDbHelperFactory(contextProvider, dvirAreaDbHelperProvider, dvirFormMediaDbHelperProvider);
  }

  /**
   * The module method called here is provideDvirFormDbHelper. Its result is returned as
   * DvirFormDbHelper.
   */
  public static DvirFormDbHelper provideDvirFormDbHelper(Context context, DvirAreaDbHelper dvirAreaDbHelper, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
    return Preconditions.checkNotNull(ProvidersModule.provideDvirFormDbHelper(context, dvirAreaDbHelper, dvirFormMediaDbHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
