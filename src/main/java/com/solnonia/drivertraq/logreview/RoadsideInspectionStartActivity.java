/*
 * Starts roadside inspection by showing a LogReviewFragment and stops the driver from leaving
 * freely. Back, and the up arrow routed to back, open a driver authentication dialog instead of
 * closing. Only when the dialog reports success through onAuthenticated is inspection mode turned
 * off in the device preferences, the language reapplied and the normal back behaviour run. The
 * settings, vbus indicator and logout menu items are hidden, and the vbus bar is not shown.
 */
package com.solnonia.drivertraq.logreview;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;


import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialog;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class RoadsideInspectionStartActivity extends VtActivity implements DriverAuthenticationDialog.OnAuthenticateListener {
   private HashMap _$_findViewCache;

   public void _$_clearFindViewByIdCache() {
      HashMap cache = this._$_findViewCache;
      if(cache != null) {
         cache.clear();
      }

   }

   public View _$_findCachedViewById(int id) {
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(Integer.valueOf(id));
      if(view == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Added only on a fresh start; after a restore the earlier LogReviewFragment is already in
      // place.
      if(this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
         LogReviewFragment fragment = LogReviewFragment.companion.newInstance();
         this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
      }

      this.setTitle(R.string.do_roadside_inspection);
   }

   /**
    * Hides the same three items as RoadsideInspectionActivity, so settings and logout are out of
    * reach while inspecting; a missing id makes its check throw.
    */
   public boolean onPrepareOptionsMenu(Menu menu) {
      Intrinsics.checkParameterIsNotNull(menu, "menu");
      MenuItem item = menu.findItem(R.id.menu_settings);
      Intrinsics.checkExpressionValueIsNotNull(item, "menu.findItem(R.id.menu_settings)");
      item.setVisible(false);
      item = menu.findItem(R.id.vbus_connection_indicator);
      Intrinsics.checkExpressionValueIsNotNull(item, "menu.findItem(R.id.vbus_connection_indicator)");
      item.setVisible(false);
      item = menu.findItem(R.id.menu_logout);
      Intrinsics.checkExpressionValueIsNotNull(item, "menu.findItem(R.id.menu_logout)");
      item.setVisible(false);
      return true;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      if(item.getItemId() != android.R.id.home) {
         return super.onOptionsItemSelected(item);
      } else {
         // Goes through the overridden onBackPressed, so the up arrow also asks for authentication
         // rather than closing.
         this.onBackPressed();
         return true;
      }
   }

   // Leaving inspection mode requires the driver to authenticate first.
   public void onBackPressed() {
      // A new dialog is built with the current session token on each press, and this activity is
      // its listener, so success arrives in onAuthenticated below.
      DriverAuthenticationDialog.Factory.newInstance(this.getUserSession().getSessionToken())
         .setOnAuthenticateListener((DriverAuthenticationDialog.OnAuthenticateListener)this)
         .show(this.getSupportFragmentManager(), "DriverAuthenticationDialog");
   }

   @Override
   public void onAuthenticated(String accountName, DriverAuthenticationDialog dialog, boolean makeActive) {
      // Both checks throw on null before any state is changed.
      Intrinsics.checkParameterIsNotNull(accountName, "accountName");
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      // The dialog calls this only after a good password (its flag is the hidden "make driver" box);
      // a failed or cancelled authentication keeps the activity open and inspection mode on.

      this.getAppComponent().getDevicePreferences().setRoadsideInspectionMode(false);
      // Runs after the preference is cleared, so it sees inspection mode already off.
      this.applyLanguage();
      // Calls super directly, because this class's own onBackPressed would only open another
      // authentication dialog.
      super.onBackPressed();
   }

   // The vbus connection bar is not shown during a roadside inspection.
   @Override
   protected void showVbusConnectionBar() {
   }
}
