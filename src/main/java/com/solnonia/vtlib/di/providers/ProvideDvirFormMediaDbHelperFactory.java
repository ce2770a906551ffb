/*
 * Supplies a DvirFormMediaDbHelper from a Context alone. provide() resolves the Context provider
 * on each call and passes it through the static helper to
 * ProvidersModule.provideDvirFormMediaDbHelper. A null result there raises a NullPointerException,
 * and get() forwards to provide().
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * DvirFormMediaDbHelper is a parameter of both the DvirFormDbHelper and DvirFormUserProvider
 * module methods.
 */
public final class ProvideDvirFormMediaDbHelperFactory implements Factory {
  private final Provider<Context> contextProvider;

  public ProvideDvirFormMediaDbHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public DvirFormMediaDbHelper provide() {
    return provideDvirFormMediaDbHelper(contextProvider.get());
  }

  public static ProvideDvirFormMediaDbHelperFactory create(Provider<Context> contextProvider) {
    return new ProvideDvirFormMediaDbHelperFactory(contextProvider);
  }

  /**
   * The value comes from ProvidersModule.provideDvirFormMediaDbHelper. A null result throws.
   */
  public static DvirFormMediaDbHelper provideDvirFormMediaDbHelper(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideDvirFormMediaDbHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
