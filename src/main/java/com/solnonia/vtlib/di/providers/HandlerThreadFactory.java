/*
 * Supplies the HandlerThread returned by ServiceModule.provideServiceThread. The factory has no
 * dependencies, so one shared instance serves every caller. Each get() calls the module again and
 * rejects a null result with a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.os.HandlerThread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 *  com.solnonia.vtlib.di.providers.HandlerThreadFactory
 **/

public final class HandlerThreadFactory implements Factory {
    /**
     * The factory holds no providers or state, so create() can hand out this single instance
     * instead of building a new one each time.
     */
    private static final HandlerThreadFactory instance = new HandlerThreadFactory();

    @Override
    public Object get() {
        return provideHandlerThread();
    }

    public HandlerThread provideHandlerThread() {
        return proxyProvideHandlerThread();
    }

    public static HandlerThreadFactory create() {
        return instance;
    }


    public static HandlerThread proxyProvideHandlerThread() {
        // The module method takes no arguments, and a null result throws a NullPointerException
        // with this message.
        return Preconditions.checkNotNull(ServiceModule.provideServiceThread(), "Cannot return null from a non-@Nullable @Provides method");
    }


}
