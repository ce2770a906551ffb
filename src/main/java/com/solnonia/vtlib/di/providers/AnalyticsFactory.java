/*
 * Supplies a StateBoundariesUtil to Dagger by pulling a Context and a SchedulerProvider from the
 * injected providers and handing both to AppModule.provideStateBoundariesUtil. Each get() asks
 * both providers again and calls the module method again, so nothing is cached here, and any reuse
 * of the result depends on those providers and the module.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.geospatial.StateBoundariesUtil;
import com.solnonia.vtlib.scheduler.SchedulerProvider;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsFactory implements Factory<StateBoundariesUtil> {
  private final Provider<Context> contextProvider;

  private final Provider<SchedulerProvider> clockProvider;

  public AnalyticsFactory(Provider<Context> contextProvider,
      Provider<SchedulerProvider> clockProvider) {
    this.contextProvider = contextProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public StateBoundariesUtil get() {
    // Java evaluates arguments left to right, so the Context is fetched before the
    // SchedulerProvider; if either provider throws, the module method is never reached.
    return provideStateBoundariesUtil(contextProvider.get(), clockProvider.get());
  }

  public static AnalyticsFactory create(Provider<Context> contextProvider,
      Provider<SchedulerProvider> clockProvider) {
    return new AnalyticsFactory(contextProvider, clockProvider);
  }

  /**
   * The clock parameter is the SchedulerProvider and is passed through unchanged to
   * AppModule.provideStateBoundariesUtil.
   */
  public static StateBoundariesUtil provideStateBoundariesUtil(Context context, SchedulerProvider clock) {
    return Preconditions.checkNotNull(AppModule.provideStateBoundariesUtil(context, clock), "Cannot return null from a non-@Nullable @Provides method");
  }
}
