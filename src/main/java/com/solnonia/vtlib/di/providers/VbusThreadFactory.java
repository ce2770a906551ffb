/*
 * Supplies a HandlerThread from VbusModule.provideVbusThread; with no dependencies, create always
 * returns the one shared INSTANCE, while each get() still calls the module again.
 */
package com.solnonia.vtlib.di.providers;

import android.os.HandlerThread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VbusThreadFactory implements Factory<HandlerThread> {
  private static final VbusThreadFactory INSTANCE = new VbusThreadFactory();

  @Override
  public HandlerThread get() {
    return provideThread();
  }

  public static VbusThreadFactory create() {
    return INSTANCE;
  }

  public static HandlerThread provideThread() {
    return Preconditions.checkNotNull(
        VbusModule.provideVbusThread(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
