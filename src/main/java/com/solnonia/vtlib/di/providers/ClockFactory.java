/*
 * Supplies a SchedulerProvider to Dagger from AppModule.provideSchedulerProvider, which takes no
 * dependencies.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.scheduler.SchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClockFactory implements Factory<SchedulerProvider> {
  /**
   * The factory holds no state, so create() hands every caller this one shared instance, while
   * get() still calls the module method on each request.
   */
  private static final ClockFactory INSTANCE = new ClockFactory();

  @Override
  public SchedulerProvider get() {
    return provideSchedulerProvider();
  }

  public static ClockFactory create() {
    return INSTANCE;
  }

  public static SchedulerProvider provideSchedulerProvider() {
    // The SchedulerProvider comes from AppModule.provideSchedulerProvider; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(AppModule.provideSchedulerProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
