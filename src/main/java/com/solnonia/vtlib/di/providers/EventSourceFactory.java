/*
 * Supplies an EventFactory to Dagger by calling the no-argument AppModule.provideEventFactory on
 * every get().
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.driverhistory.EventFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventSourceFactory implements Factory<EventFactory> {
  /**
   * The factory keeps no state, so create() always returns this single instance rather than
   * building a new factory per request.
   */
  private static final EventSourceFactory INSTANCE = new EventSourceFactory();

  @Override
  public EventFactory get() {
    return provideEventFactory();
  }

  public static EventSourceFactory create() {
    return INSTANCE;
  }

  public static EventFactory provideEventFactory() {
    // The EventFactory comes from AppModule.provideEventFactory; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(AppModule.provideEventFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
