/*
 * Supplies a Handler by taking a HandlerThread from the injected provider and passing it to
 * ServiceModule.provideServiceHandler. The provider can be a HandlerThreadFactory, which links the
 * shared thread to the Handler handed to the other factories in this package. A null result from
 * the module throws a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.os.Handler;
import android.os.HandlerThread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.ThreadHandlerFactory
 **/

public final class ThreadHandlerFactory implements Factory {
    private final Provider<HandlerThread> dataProvider;

    /**
     * As a raw Factory, this returns Object, which callers cast to Handler.
     */
    @Override
    public Object get() {
        return provideHandler();
    }

    public ThreadHandlerFactory(Provider<HandlerThread> dataProvider) {
        this.dataProvider = dataProvider;
    }

    public Handler provideHandler() {
        // The HandlerThread provider is queried on every call. Whether the same thread comes back
        // depends on that provider.
        return proxyProvideHandler(dataProvider.get());
    }

    public static ThreadHandlerFactory create(Provider<HandlerThread> dataProvider) {
        return new ThreadHandlerFactory(dataProvider);
    }


    /**
     * A null from the module is turned into a NullPointerException carrying this message.
     */
    public static Handler proxyProvideHandler(HandlerThread data) {
        return Preconditions.checkNotNull(ServiceModule.provideServiceHandler(data), "Cannot return null from a non-@Nullable @Provides method");
    }
}
