/*
 * Shows the roadside inspection screen for a date taken from the intent. The date is handed to a
 * new RoadsideInspectionFragment placed in the content area, the title is set, and the settings,
 * vbus indicator and logout menu items are hidden. The vbus connection bar is suppressed.
 */
package com.solnonia.drivertraq.logreview;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;


import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;

public final class RoadsideInspectionActivity extends VtActivity {
   /**
    * Holds no members; its public constructor ignores its argument and only calls the private one.
    */
   public static final RoadsideInspectionActivity.Companion Companion = new RoadsideInspectionActivity.Companion((Object)null);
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
      // An absent extra gives null, which is passed on unchanged; an extra of another Serializable
      // type makes this cast throw.
      LocalDate editDate = (LocalDate)this.getIntent().getSerializableExtra("editDate");
      // The fragment, and so editDate, is only used on a fresh start; after a restore the fragment
      // manager has already put back the earlier fragment with its own arguments.
      if(this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
         RoadsideInspectionFragment fragment = RoadsideInspectionFragment.Companion.newInstance(editDate);
         this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
      }

      // Set on every creation, restores included, unlike the fragment add above.
      this.setTitle(R.string.do_roadside_inspection);
   }

   public boolean onPrepareOptionsMenu(Menu menu) {
      Intrinsics.checkParameterIsNotNull(menu, "menu");
      // findItem returns null for an id not in the menu, and the check then throws, so the menu
      // built before this call must hold all three ids.
      MenuItem item = menu.findItem(R.id.menu_settings);
      Intrinsics.checkExpressionValueIsNotNull(item, "menu.findItem(R.id.menu_settings)");
      item.setVisible(false);
      item = menu.findItem(R.id.vbus_connection_indicator);
      Intrinsics.checkExpressionValueIsNotNull(item, "menu.findItem(R.id.vbus_connection_indicator)");
      item.setVisible(false);
      item = menu.findItem(R.id.menu_logout);
      Intrinsics.checkExpressionValueIsNotNull(item, "menu.findItem(R.id.menu_logout)");
      item.setVisible(false);
      // Returning true lets the menu be displayed with these items hidden.
      return true;
   }

   // The vbus connection bar is not shown during a roadside inspection.
   @Override
   protected void showVbusConnectionBar() {
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(Object marker) {
         this();
      }
   }
}
