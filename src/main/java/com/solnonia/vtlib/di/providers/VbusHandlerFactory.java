/*
 * Adapts VbusModule.provideVbusHandler to a Dagger Factory with one HandlerThread dependency;
 * get() resolves the thread on each call, so whether handlers share a thread depends on how
 * threadProvider is bound.
 */
package com.solnonia.vtlib.di.providers;

import android.os.Handler;
import android.os.HandlerThread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the Handler from VbusModule.provideVbusHandler, using the thread taken from
 * threadProvider.
 */
public final class VbusHandlerFactory implements Factory<Handler> {
  private final Provider<HandlerThread> threadProvider;

  public VbusHandlerFactory(Provider<HandlerThread> threadProvider) {
    this.threadProvider = threadProvider;
  }

  @Override
  public Handler get() {
    return provideHandler(threadProvider.get());
  }

  public static VbusHandlerFactory create(Provider<HandlerThread> threadProvider) {
    return new VbusHandlerFactory(threadProvider);
  }

  public static Handler provideHandler(HandlerThread thread) {
    // A null Handler from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        VbusModule.provideVbusHandler(thread), "Cannot return null from a non-@Nullable @Provides method");
  }
}
