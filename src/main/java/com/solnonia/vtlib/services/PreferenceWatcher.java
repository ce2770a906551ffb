/*
 * Gives subclasses a start/stop lifecycle for reacting to changes in a SharedPreferences store and
 * in the session's user preferences. start registers both listeners and then calls onStart. stop
 * unregisters them, clears the worker handler's queue and then calls onStop. The started flag
 * makes repeated start or stop calls do nothing. Subclasses override the change hooks and
 * onStart/onStop, and reach the shared handler, device preferences and context through the
 * protected getters.
 */
package com.solnonia.vtlib.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

public abstract class PreferenceWatcher {
    private final Handler workerHandler;
    private final SharedPreferences sharedPrefs;
    private final VtDevicePreferences devicePrefs;
    private final Context context;
    private final IUserSession userSession;
    private boolean started;

    /**
     * Kept in a field so the same instance can be unregistered in stop; SharedPreferences holds
     * registered listeners only weakly, so the field also keeps this one alive.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener sharedPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
            PreferenceWatcher preferenceWatcher = PreferenceWatcher.this;
            preferenceWatcher.onPreferenceChanged(sharedPreferences, str);
        }
    };

    private final OnUserPreferenceChangeListener userPrefListener = new OnUserPreferenceChangeListener() {
        @Override
        public void onUserPreferenceReinitialized() {
            // Reinitialization falls through to the interface's default implementation; only
            // single-key changes reach this watcher's hook.
            OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this);
        }

        @Override
        public void onUserPreferenceChanged(String str) {
            PreferenceWatcher.this.onUserPreferenceChanged(str);
        }
    };

    public PreferenceWatcher(Context context, Handler workerHandler, IUserSession session,
                             VtDevicePreferences devicePrefs, SharedPreferences sharedPrefs) {
        this.workerHandler = workerHandler;
        this.userSession = session;
        this.devicePrefs = devicePrefs;
        this.sharedPrefs = sharedPrefs;
        // Only the application context is kept, so the watcher does not hold on to the context it
        // was built with.
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;
    }

    protected final Handler getWorkerHandler() {
        return this.workerHandler;
    }

    public IUserSession getUserSession() {
        return this.userSession;
    }

    protected final VtDevicePreferences getDevicePrefs() {
        return this.devicePrefs;
    }

    protected final Context getContext() {
        return this.context;
    }

    public void setStarted(boolean z) {
        this.started = z;
    }

    public boolean getStarted() {
        return this.started;
    }

    public IUserPreferenceUtil getUserPreferenceUtil() {
        // The util is looked up from the session on every call rather than cached, so start and
        // stop each use whatever object the session returns at that moment.
        return getUserSession().getUserPreferences();
    }

    public void start() {
        // A second start without a stop would register the listeners twice; this guard prevents
        // that.
        if (getStarted()) {
            return;
        }
        setStarted(true);
        sharedPrefs.registerOnSharedPreferenceChangeListener(this.sharedPrefsListener);
        getUserPreferenceUtil().addListener(userPrefListener);
        onStart();
    }

    public void stop() {
        if (!getStarted()) {
            return;
        }
        setStarted(false);
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(sharedPrefsListener);
        getUserPreferenceUtil().removeListener(userPrefListener);
        // A null token removes every pending callback and message on this handler, so delayed work
        // posted by subclasses cannot run after stop.
        workerHandler.removeCallbacksAndMessages(null);
        onStop();
    }

    /**
     * No-op default; subclasses override this to react to a changed key in the SharedPreferences
     * store.
     */
    protected void onPreferenceChanged(SharedPreferences sharedPreferences, String str) {
    }

    protected void onUserPreferenceChanged(String str) {
    }

    protected void onStart() {}

    protected void onStop() {}
}
