package com.solnonia.hos_integration.util;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Tasks must be paired with an activity context in order to function.
 *
 * By defining a Task like this and assigning it to an activity by using the attachActivity(Activity) method, the activity
 * can be replaced by the current one, which wouldn't be the case if it was passed in a constructor. Clients of this
 * class should not store pointers to the activity for other uses.
 *
 * cancelTask() cancels the task, e.g. when the activity it was assigned to is no longer in the foreground.
 */
public abstract class VtAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * AsyncTaskManager.cancelAll calls this on every pooled task, and removeTask on the task it removes.
     */
    protected void cancelTask() {
        cancel(true);
    }
    /**
     * This may be called repeatedly, each time with whichever activity is current.
     */
    abstract public void attachActivity(Activity assigningActivity);

    /**
     * The activity is going away (paused); the task must not use it until attachActivity is called again.
     */
    abstract public void detachActivity();

}
