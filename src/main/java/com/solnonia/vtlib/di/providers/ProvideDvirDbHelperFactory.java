/*
 * Supplies a DvirDbHelper built from a Context, a DvirFormDbHelper, a DvirAreaMediaDbHelper and an
 * AccountHelper. The providers are stored at construction. provide() resolves all four on each
 * call, in the module's parameter order, and passes them to the static provideDvirDbHelper. That
 * method calls ProvidersModule and throws a NullPointerException if the module returns null, and
 * get() only forwards to provide().
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideDvirDbHelperFactory implements Factory {
  private final Provider<Context> contextProvider;
  /**
   * ProvideDvirFormDbHelperFactory builds this type from its own three providers, so resolving
   * this one can set off further builds when that factory is the source.
   */
  private final Provider<DvirFormDbHelper> dvirFormDbHelperProvider;
  private final Provider<DvirAreaMediaDbHelper> dvirAreaMediaDbHelperProvider;
  private final Provider<AccountHelper> authenticatorProvider;

  public ProvideDvirDbHelperFactory(Provider<Context> contextProvider, Provider<DvirFormDbHelper> dvirFormDbHelperProvider, Provider<DvirAreaMediaDbHelper> dvirAreaMediaDbHelperProvider, Provider<AccountHelper> authenticatorProvider) {
    this.contextProvider = contextProvider;
    this.dvirFormDbHelperProvider = dvirFormDbHelperProvider;
    this.dvirAreaMediaDbHelperProvider = dvirAreaMediaDbHelperProvider;
    this.authenticatorProvider = authenticatorProvider;
  }

  @Override
  public Object get() {
    // Result of provide(), typed as Object for the Factory interface.
    return provide();
  }

  public DvirDbHelper provide() {
    return provideDvirDbHelper(contextProvider.get(), dvirFormDbHelperProvider.get(), dvirAreaMediaDbHelperProvider.get(), authenticatorProvider.get());
  }

  public static ProvideDvirDbHelperFactory create(Provider<Context> contextProvider, Provider<DvirFormDbHelper> dvirFormDbHelperProvider, Provider<DvirAreaMediaDbHelper> dvirAreaMediaDbHelperProvider, Provider<AccountHelper> authenticatorProvider) {
    // Stores the providers without resolving or checking them.
    return new ProvideDvirDbHelperFactory(contextProvider, dvirFormDbHelperProvider, dvirAreaMediaDbHelperProvider, authenticatorProvider);
  }

  /**
   * The module method called here is provideDvirDbHelper. Its result is returned as DvirDbHelper.
   */
  public static DvirDbHelper provideDvirDbHelper(Context context, DvirFormDbHelper dvirFormDbHelper, DvirAreaMediaDbHelper dvirAreaMediaDbHelper, AccountHelper accountHelper) {
    return Preconditions.checkNotNull(ProvidersModule.provideDvirDbHelper(context, dvirFormDbHelper, dvirAreaMediaDbHelper, accountHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
