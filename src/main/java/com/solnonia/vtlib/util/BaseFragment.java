/*
 * Provides a base fragment that fills its shared dependencies when attached. onAttach takes the
 * application context, the app component, the session manager and the account property reader from
 * it, then the foreground session and that user's server id. The platform calls onAttach before
 * onCreate, which hands the same component to the injectComponent hook. onActivityCreated applies
 * keep-screen-on to the host activity, and onDestroy passes the fragment to a watcher from
 * VtApplication. A lazily built id-to-view cache serves view lookups until onDestroyView clears
 * it.
 */
package com.solnonia.vtlib.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends Fragment {
    private Context appContext;
    private UserSessionManager appState;
    private IUserSession userSession;
    /**
     * This is copied once in onAttach and stays 0 before that. It is not refreshed if the
     * preferences change later.
     */
    private long userServerId;
    private AppComponent appComponent;
    private AccountPropertyReader acctPropUtils;
    /**
     * Maps view id to View for _$_findCachedViewById. It is created on first lookup and emptied in
     * onDestroyView.
     */
    private HashMap _$_findViewCache;

    public final UserSessionManager getAppState() {
        UserSessionManager userSessionManager = this.appState;
        if (userSessionManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appState");
        }
        return userSessionManager;
    }

    public final IUserSession getUserSession() {
        IUserSession iUserSession = this.userSession;
        if (iUserSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }
        return iUserSession;
    }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public final Context getAppContext() {
        Context context = this.appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
        }
        return context;
    }

    public final AppComponent getAppComponent() {
        AppComponent appComponent = this.appComponent;
        if (appComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }
        return appComponent;
    }

    public final AccountPropertyReader getAcctPropUtils() {
        AccountPropertyReader accountPropertyReader = this.acctPropUtils;
        if (accountPropertyReader == null) {
            Intrinsics.throwUninitializedPropertyAccessException("acctPropUtils");
        }
        return accountPropertyReader;
    }

    /**
     * This and the getters below read through the session captured in onAttach and throw if it is
     * unset.
     */
    public final IHosAlgorithm getHosAlg() {
        IUserSession iUserSession = this.userSession;
        if (iUserSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }
        return iUserSession.getHosAlgorithm();
    }

    public final IHosAlgUpdateManager getHosAlgUpdateManager() {
        IUserSession iUserSession = this.userSession;
        if (iUserSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }
        return iUserSession.getHosAlgUpdateManager();
    }

    public final String getUsername() {
        IUserSession iUserSession = this.userSession;
        if (iUserSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }
        return iUserSession.getUsername();
    }

    public final IUserPreferenceUtil getUserPrefs() {
        IUserSession iUserSession = this.userSession;
        if (iUserSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }
        return iUserSession.getUserPreferences();
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        // The application context is kept instead of the passed one, so onDestroy can still use it
        // without holding the host activity.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
        this.appComponent = VtApplication.Companion.getInstance().getAppComponent();
        AppComponent appComponent = this.appComponent;
        if (appComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }
        UserSessionManager appSettings = appComponent.getUserSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(appSettings, "appComponent.applicationState");
        this.appState = appSettings;
        appComponent = this.appComponent;
        if (appComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }
        AccountPropertyReader accountPropertyUtil = appComponent.getAccountPropertyReader();
        Intrinsics.checkExpressionValueIsNotNull(accountPropertyUtil, "appComponent.accountPropertyUtil");
        this.acctPropUtils = accountPropertyUtil;
        UserSessionManager userSessionManager = this.appState;
        if (userSessionManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appState");
        }
        this.userSession = userSessionManager.getForegroundSession();
        // getUserPrefs depends on userSession, so this line has to follow the assignment above.
        this.userServerId = getUserPrefs().getUserServerId();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        AppSettings appSettings = AppSettings.INSTANCE;
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
        // Uses the preferences of the session captured in onAttach. A null preferences object
        // clears the flag inside applyKeepScreenOn.
        appSettings.applyKeepScreenOn((Activity) requireActivity, getUserPrefs());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // appComponent is set in onAttach, which runs first, so this check only throws if a
        // subclass skips super.onAttach.
        AppComponent appComponent = this.appComponent;
        if (appComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }
        injectComponent(appComponent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VtApplication.Companion companion = VtApplication.Companion;
        Context context = this.appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
        }
        // The watcher is looked up with the application context stored at attach time.
        companion.refWatcherFor(context).watch(this);
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * A cache hit is returned directly. Before the root view exists the method returns null and
     * caches nothing. A null result from findViewById is stored, but get returns null for it, so
     * the next call searches again.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * This hook only checks its argument. Subclasses override it to inject dependencies from the
     * component passed in by onCreate.
     */
    protected void injectComponent(AppComponent appComponent) {
        Intrinsics.checkParameterIsNotNull(appComponent, "applicationComponent");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops views from a destroyed hierarchy from being returned after the view
        // is recreated.
        _$_clearFindViewByIdCache();
    }
}
