package com.solnonia.vtlib.scheduler;

import io.reactivex.Scheduler;

/**
 * Provides the RxJava schedulers used for background and main-thread work.
 */
public interface SchedulerProvider {
    /**
     * Return an RxJava scheduler based on the IO thread pool.
     */
    Scheduler io();

    /**
     * Return an RxJava scheduler based on the main thread.
     */
    Scheduler mainThread();
}
