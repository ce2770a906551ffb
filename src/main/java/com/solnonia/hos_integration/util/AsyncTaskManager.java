package com.solnonia.hos_integration.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The AsyncTask class can leak Activities as it holds references to them for longer than the Activity might need to be in
 * memory. This class helps to manage these tasks by creating a pool of them under a singleton, so that activities can be
 * attached to the tasks as they change.
 */
@Deprecated
public class AsyncTaskManager {
    /**
     * Single shared instance, created on first use by getInstance.
     */
    private static AsyncTaskManager theInstance;

    /**
     * The null check is repeated inside the lock so that two threads which both saw null still
     * create only one instance.
     */
    public static AsyncTaskManager getInstance() {
        if (theInstance == null) {
            synchronized (AsyncTaskManager.class) {
                if (theInstance == null) {
                    theInstance = new AsyncTaskManager();
                }
            }
        }

        return theInstance;
    }

    private final List<VtAsyncTask> tasks = new ArrayList<VtAsyncTask>();

    /**
     * Adds the task to the pool and, if an activity is given, attaches it to the task.
     *
     * @param newActivity the activity to attach, may be null
     * @param task        the task to add
     */
    public void addTask(Activity newActivity, VtAsyncTask task) {
        // The task is pooled even without an activity, so attachActivity can still reach it later.
        tasks.add(task);
        if (newActivity != null) {
            task.attachActivity(newActivity);
        }
    }

    public void removeTask(VtAsyncTask task) {
        //cancel this task before removing it
        task.cancelTask();
        tasks.remove(task);
    }

    public void cancelAll() {
        for (VtAsyncTask task : tasks) {
            task.cancelTask();
        }
    }

    /**
     * Every pooled task gets this same activity, replacing whatever each one held before.
     */
    public void attach(Activity newActivity) {
        for (VtAsyncTask task : tasks) {
            task.attachActivity(newActivity);
        }
    }

    public void detach() {
        for (VtAsyncTask task : tasks) {
            task.detachActivity();
        }
    }
}
