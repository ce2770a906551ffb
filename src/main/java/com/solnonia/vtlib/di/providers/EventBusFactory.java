/*
 * Supplies an EventBus to Dagger from the no-argument AppModule.provideEventBus, through one
 * shared factory instance.
 */
package com.solnonia.vtlib.di.providers;

import org.greenrobot.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventBusFactory implements Factory<EventBus> {
  private static final EventBusFactory INSTANCE = new EventBusFactory();

  @Override
  public EventBus get() {
    return provideEventBus();
  }

  public static EventBusFactory create() {
    return INSTANCE;
  }

  public static EventBus provideEventBus() {
    // A null from AppModule throws NullPointerException carrying the message below instead of
    // reaching the caller.
    return Preconditions.checkNotNull(AppModule.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
