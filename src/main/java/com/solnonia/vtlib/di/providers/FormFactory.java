/*
 * Supplies a ShortHaulChecker to Dagger, built by AppModule.provideShortHaulChecker from a
 * Context, a TerminalMapper and a UserUtils taken from three injected providers. get() asks the
 * three providers again on every call and passes the results straight through, so whether the
 * checker or its inputs are shared is decided by those providers and the module, not here.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.hos.exemptions.ShortHaulChecker;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import com.solnonia.vtlib.util.UserUtils;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FormFactory implements Factory<ShortHaulChecker> {
  private final Provider<Context> contextProvider;

  private final Provider<TerminalMapper> recordProvider;

  private final Provider<UserUtils> utilProvider;

  public FormFactory(Provider<Context> contextProvider, Provider<TerminalMapper> recordProvider,
      Provider<UserUtils> utilProvider) {
    this.contextProvider = contextProvider;
    this.recordProvider = recordProvider;
    this.utilProvider = utilProvider;
  }

  @Override
  public ShortHaulChecker get() {
    // Providers are queried in argument order, Context first; an exception from any of them stops
    // the call before the module method runs.
    return provideShortHaulChecker(contextProvider.get(), recordProvider.get(), utilProvider.get());
  }

  public static FormFactory create(Provider<Context> contextProvider,
      Provider<TerminalMapper> recordProvider, Provider<UserUtils> utilProvider) {
    return new FormFactory(contextProvider, recordProvider, utilProvider);
  }

  /**
   * Argument order must match AppModule.provideShortHaulChecker.
   */
  public static ShortHaulChecker provideShortHaulChecker(Context context, TerminalMapper record,
      UserUtils util) {
    return Preconditions.checkNotNull(AppModule.provideShortHaulChecker(context, record, util), "Cannot return null from a non-@Nullable @Provides method");
  }
}
