/*
 * Builds one of the app's workers through the WorkerFactory configured on the WorkManager the app
 * initialized, so a test can run it directly. WorkManager must already be initialized for that
 * context.
 */
package com.solnonia.vtlib.work;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import java.util.Collections;
import java.util.UUID;

/**
 * WorkManager's part in running one of the app's workers: it asks the WorkerFactory of the WorkManager that
 * the app initialized for the worker, as WorkManager does when the work is due.
 */
public final class AppWorkers {
    private AppWorkers() {
    }

    /**
     * Fills WorkerParameters as a scheduled run would: a random id, the given input, the class
     * name as the only tag, no runtime extras, run attempt 0, and the configured executors and
     * factory.
     */
    public static ListenableWorker create(Context context, Class<? extends ListenableWorker> type, Data input) {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), input, Collections.singleton(type.getName()),
                new WorkerParameters.RuntimeExtras(), 0, workManager.getConfiguration().getExecutor(),
                workManager.getWorkTaskExecutor(), workManager.getConfiguration().getWorkerFactory(), null, null);
        // createWorkerWithDefaultFallback tries the app's factory first and, if that returns null,
        // creates the class by reflection.
        return workManager.getConfiguration().getWorkerFactory()
                .createWorkerWithDefaultFallback(context.getApplicationContext(), type.getName(), parameters);
    }
}
