/*
 * Base for list fragments that need the signed-in user's session. onAttach takes the application
 * component, the application context and the foreground session, then reads the user's server id
 * through the session's preferences. onCreate passes the component to inject, which subclasses
 * override to receive their dependencies. onDestroy hands the fragment to the leak watcher.
 * Subclasses must not use the getters from constructors or field initializers.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Bundle;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;

import java.util.HashMap;

public abstract class BaseListFragment extends androidx.fragment.app.ListFragment {

    /**
     * A cache of looked-up views for subclasses; it is emptied rather than dropped when the view
     * is destroyed.
     */
    private HashMap viewCache;

    private IUserSession userSession;
    /**
     * Captured once per attach and not read again afterwards.
     */
    private long userId;

    private Context appContext;
    protected AppComponent appComponent;

    /**
     * Returns the IUserSession associated with this fragment's context.
     *
     * <p><b>Do not call this method until after {@link #onAttach(Context)} is completed!</b>
     *
     * @return The {@link IUserSession} associated with this fragment.
     */
    public final IUserSession getUserSession() {
        return userSession;
    }


    public final long getUserId() {
        return userId;
    }

    /**
     * Returns the application context for this fragment.
     * <p>
     * Set in {@link #onAttach(Context)}
     *
     * @return application context for this fragment.
     */
    public final Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the application component for this fragment.
     * <p>
     * Set in {@link #onAttach(Context)}
     *
     * @return application component for this fragment.
     */
    public final AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Returns the HOS algorithm for the user associated with this fragment's context.
     *
     * @return The HOS algorithm for the user associated with this fragment's context.
     */
    public final IHosAlgorithm getHosAlgorithm() {
        // Delegates to the session captured in onAttach; before that, userSession is null and this
        // throws NullPointerException.
        return userSession.getHosAlgorithm();
    }

    /**
     * Returns the user preferences for the user in the context of this fragment.
     *
     * @return The user preferences for the user in the context of this fragment.
     */
    public final IUserPreferenceUtil getUserPreferences() {
        // Also delegates to the captured session; onAttach itself reads the user id through it.
        return userSession.getUserPreferenceUtil();
    }

    @Override
    public void onAttach(Context context) {
        // onAttach must run before any getter here is used; each field below is null (userId 0)
        // until it completes.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");

        super.onAttach(context);

        // The component comes from the application singleton, so every fragment injects from the
        // same graph.
        appComponent = VtApplication.Companion.getInstance().getAppComponent();
        // The application context is kept rather than the attaching activity, so the fragment
        // holds no reference to an activity that may be destroyed.
        appContext = context.getApplicationContext();
        // The session taken is the one in the foreground at attach time; a fragment that attaches
        // again picks up whichever is current then.
        userSession = VtApplication.Companion.appState(appContext).getForegroundSession();
        // userId is filled from the preferences' user server id, and it needs userSession assigned on
        // the line above, since getUserPreferences reads through it.
        userId = getUserPreferences().getUserServerId();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs in onCreate, after onAttach has set appComponent; moving it earlier would
        // pass null to subclasses.
        inject(appComponent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the leak watcher, which needs appContext, still set from
        // onAttach.
        VtApplication.Companion.refWatcherFor(appContext).watch(this);
    }

    /**
     * Override this to inject members into this fragment; called from {@link #onCreate(Bundle)}
     * with the application component.
     *
     * @param appComponent Reference to application components for injecting objects into members of this fragment.
     */
    protected void inject(AppComponent appComponent) {
        // Subclasses override this to inject their members; the base version only rejects a null
        // component.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(appComponent, "appComponent");
    }

    /**
     * Public so subclasses can drop cached views early; a cache that was never created is skipped.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed view hierarchy, so they are dropped to avoid
        // holding stale views.
        clearViewCache();
    }

}
