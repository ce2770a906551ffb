/*
 * Static helpers that assign a WorkerFactory and a DispatchingAndroidInjector straight into fields
 * of a VtApplication instance, for injection code to call.
 */
package com.solnonia.vtlib.app;

import androidx.work.WorkerFactory;

import dagger.android.DispatchingAndroidInjector;

public final class VtApplicationInjector {

    public static void setWorkManagerConfig(final VtApplication instance,
                                            final WorkerFactory config) {
        instance.workerFactory = config;
    }

    public static void setAndroidInjector(final VtApplication instace,
                                          final DispatchingAndroidInjector<Object> androidInjector) {
        instace.injector = androidInjector;
    }
}
