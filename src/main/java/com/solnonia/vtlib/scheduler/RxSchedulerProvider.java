package com.solnonia.vtlib.scheduler;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Default implementation for the SchedulerProvider.
 */
public final class RxSchedulerProvider implements SchedulerProvider {
    /**
     * Return an RxJava scheduler based on the IO thread pool.
     */
    @Override
    public Scheduler io() {
        // The IO pool grows on demand, so it suits blocking calls such as network or disk work.
        Scheduler scheduler = Schedulers.io();
        return scheduler;
    }

    /**
     * Return an RxJava scheduler based on the main thread.
     */
    @Override
    public Scheduler mainThread() {
        // Work observed here runs on the Android UI thread.
        Scheduler scheduler = AndroidSchedulers.mainThread();
        return scheduler;
    }
}
