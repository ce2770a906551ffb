/*
 * Base for dialog fragments. It resolves the app component, user session manager, current session,
 * user server id and account property reader once, in onAttach. Later getters return those stored
 * values, while the algorithm and preference shortcuts go through the session on each call.
 * Android calls onAttach before onCreate, so inject receives a filled component; subclasses
 * override inject to take their own dependencies. The class also sets the dialog window's keyboard
 * behaviour and keeps a per-view cache of view lookups, which is cleared when the view is
 * destroyed.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.AccountPropertyReader;

import java.util.HashMap;

public abstract class BaseDialogFragment extends DialogFragment {
   private AppComponent appComponent;
   private AccountPropertyReader acctPropUtils;
   private UserSessionManager appState;
   private Context appContext;
   private IUserSession userSession;
   /**
    * Copied from preferences at attach time. Later preference changes do not update it.
    */
   private long userServerId;
   private HashMap viewCache;

   public final UserSessionManager getAppState() {
      return this.appState;
   }

   public final Context getAppContext() {
      return this.appContext;
   }

   public final IUserSession getUserSession() {
      return this.userSession;
   }

   public final long getUserServerId() {
      return this.userServerId;
   }

   public final AppComponent getAppComponent() {
      return this.appComponent;
   }

   public final AccountPropertyReader getAcctPropUtils() {
      return this.acctPropUtils;
   }

   /**
    * Nothing is cached here: each call asks the session's update manager, so the result follows
    * whichever algorithm that manager holds now.
    */
   public final IHosAlgorithm getAlgorithm() {
      return this.getAlgUpdateManager().getAlgorithm();
   }

   public final IHosAlgUpdateManager getAlgUpdateManager() {
      return this.userSession.getAlgUpdateManager();
   }

   public final IUserPreferenceUtil getUserPreferenceUtil() {
      return this.userSession.getUserPreferenceUtil();
   }

   // The names the Kotlin dialogs use for the same values.
   public final IUserPreferenceUtil getUserPreferences() {
      return getUserPreferenceUtil();
   }

   public final AccountPropertyReader getAccountPreferences() {
      return getAcctPropUtils();
   }

   public final IHosAlgorithm getHosAlgorithm() {
      return getAlgorithm();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      Dialog dialog = this.getDialog();
      Window window = dialog.getWindow();
      if (window != null) {
         // The window resizes so input fields stay above the keyboard, and the keyboard starts
         // hidden when the dialog opens.
         window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      }

   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      this.appContext = context.getApplicationContext();
      // The component comes from the application instance rather than the passed context. The
      // context is kept only as its application context.
      this.appComponent = VtApplication.Companion.getInstance().getAppComponent();
      this.appState = this.appComponent.getUserSessionManager();
      this.userSession = this.appState.getUserSession();
      this.userServerId = this.userSession.getUserPreferenceUtil().getUserServerId();
      this.acctPropUtils = this.appComponent.getAccountPropertyReader();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // appComponent is already set here because onAttach runs first.
      this.inject(this.appComponent);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Passes the destroyed fragment to the watcher returned for the application context.
      VtApplication.Companion.refWatcherFor(this.appContext).watch(this);
   }

   protected void inject(AppComponent applicationComponent) {
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Cached views belong to the destroyed hierarchy. Clearing them stops a recreated view from
      // being served stale references.
      this.clearViewCache();
   }

   /**
    * Looks the id up in a lazily made map. On a miss it searches the root view and stores the
    * result. A stored null reads as a miss, so an id absent from the layout is searched again on
    * every call. Returns null while the fragment has no view.
    */
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View) this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }
}
