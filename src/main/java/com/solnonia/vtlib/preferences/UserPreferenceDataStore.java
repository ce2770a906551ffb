/*
 * Adapts a per-user preference provider to the androidx PreferenceDataStore API, so preference
 * screens read and write values scoped to one user server id. Each getter looks the key up and
 * returns the stored value only when its stored type matches the requested type; otherwise it
 * returns the caller's default. Each accepted put writes through the provider and then notifies
 * every registered listener synchronously on the calling thread. onUserPreferenceReinitialized
 * instead posts its notification to the main thread. The listener set is the only mutable state,
 * and it can change during a dispatch because iteration works over a snapshot.
 */
package com.solnonia.vtlib.preferences;

import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceDataStore;

import com.solnonia.vtlib.model.IUserPreference;
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;
import com.solnonia.vtlib.model.impl.PrefType;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Extends {@link PreferenceDataStore}, backed by a {@link UserPreferenceProvider} instance.
 *
 * A set of {@link #prefChangeListeners} is maintained,
 * allowing listener stakeholders to register and receive notifications when the underlying data
 * store is changed.
 */
public final class UserPreferenceDataStore extends PreferenceDataStore {

    /**
     * Every lookup and write is keyed by this id together with the preference key, so one instance
     * only sees one user's preferences.
     */
    private final long userServerId;
    private final UserPreferenceProvider userPrefsDbHelper;

    /**
     * Registering an equal listener twice keeps a single entry. A listener that unregisters during
     * a dispatch does not disturb the loop in progress, which keeps iterating the earlier
     * snapshot.
     */
    private final CopyOnWriteArraySet<OnUserPreferenceChangeListener> prefChangeListeners =
            new CopyOnWriteArraySet<OnUserPreferenceChangeListener>();

    public UserPreferenceDataStore(long userServerId, UserPreferenceProvider userPrefsDbHelper) {
        this.userServerId = userServerId;
        this.userPrefsDbHelper = userPrefsDbHelper;
    }

    public final long getUserServerId() {
        return userServerId;
    }

    /**
     * Listener registration
     */
    public final void registerUserPreferenceChangeListener(OnUserPreferenceChangeListener userPrefChangeListener) {
        prefChangeListeners.add(userPrefChangeListener);
    }

    /**
     * Listener deregistration
     */
    public final void unregisterUserPreferenceChangeListener(OnUserPreferenceChangeListener userPrefChangeListener) {
        prefChangeListeners.remove(userPrefChangeListener);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        IUserPreference pref = userPrefsDbHelper.findPreference(userServerId, key);
        // A type mismatch falls back to the default: a key stored as INT_PREF read through
        // getBoolean(key, true) yields true, not a converted value.
        return (pref != null && pref.getPrefType() == PrefType.BOOL_PREF) ? pref.isEnabled() : defValue;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        userPrefsDbHelper.setBoolPreference(userServerId, key, value);
        // Listeners are told only after the provider has been asked to persist the value; if
        // setBoolPreference throws, no listener is notified.
        onUserPreferenceChanged(key);
    }

    @Override
    public int getInt(String key, int defValue) {
        IUserPreference pref = userPrefsDbHelper.findPreference(userServerId, key);
        return (pref != null && pref.getPrefType() == PrefType.INT_PREF) ? pref.getIntValue() : defValue;
    }

    @Override
    public void putInt(String key, int value) {
        userPrefsDbHelper.setIntPreference(userServerId, key, value);
        onUserPreferenceChanged(key);
    }

    @Override
    public long getLong(String key, long defValue) {
        IUserPreference pref = userPrefsDbHelper.findPreference(userServerId, key);
        return (pref != null && pref.getPrefType() == PrefType.LONG_PREF) ? pref.getLongValue() : defValue;
    }

    @Override
    public void putLong(String key, long value) {
        userPrefsDbHelper.setLongPreference(userServerId, key, value);
        onUserPreferenceChanged(key);
    }

    @Override
    public String getString(String key, String defValue) {
        IUserPreference pref = userPrefsDbHelper.findPreference(userServerId, key);
        return (pref != null && pref.getPrefType() == PrefType.STRING_PREF) ? pref.getStringValue() : defValue;
    }

    @Override
    public void putString(String key, String value) {
        // A null value is dropped: nothing is written, no listener is notified, and any previously
        // stored string stays as it was.
        if(value != null) {
            userPrefsDbHelper.setStringPreference(userServerId, key, value);
            onUserPreferenceChanged(key);
        }
    }

    /**
     * Dispatch notification to listeners that the data store has a persistence update
     */
    private void onUserPreferenceChanged(String key) {
        // Runs on whatever thread called the put method, and every listener finishes before the
        // put returns; a listener that throws stops the ones after it.
        for (OnUserPreferenceChangeListener userPrefChangeListener : prefChangeListeners) {
            userPrefChangeListener.onUserPreferenceChanged(key);
        }
    }

    /**
     * Notifies listeners on the main thread that the underlying data store was reinitialized
     */
    public final void onUserPreferenceReinitialized() {
        // Posting to a Handler on the main looper lets this return at once from any thread.
        // Listeners are called later on the main thread, iterating the set as it stands when the
        // runnable runs.
        new Handler(Looper.getMainLooper()).post((new Runnable() {
            public void run() {
                for (OnUserPreferenceChangeListener userPrefChangeListener : prefChangeListeners) {
                    userPrefChangeListener.onUserPreferenceReinitialized();
                }
            }
        }));
    }
}
