package com.solnonia.drivertraq.equipment.manage;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hosts the equipment screen as a single fragment placed in the platform content container.
 */
public final class EquipmentActivity extends VtActivity {
   private HashMap _$_findViewCache;

   public void _$_clearFindViewByIdCache() {
      HashMap cache = this._$_findViewCache;
      if(cache != null) {
         cache.clear();
      }

   }

   /**
    * Missing views are cached as null, so a later call repeats the lookup instead of returning a
    * stale view.
    */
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
      // 16908290 is android.R.id.content. The null test keeps a restored activity from stacking a
      // second fragment on the one already there.
      if(this.getSupportFragmentManager().findFragmentById(16908290) == null) {
         EquipmentFragment fragment = EquipmentFragment.Companion.newInstance();
         this.getSupportFragmentManager().beginTransaction().add(16908290, (Fragment)fragment).commit();
      }

   }

   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      // 16908332 is android.R.id.home, the action bar's up arrow, which is routed to the back
      // behaviour.
      if(item.getItemId() != 16908332) {
         return super.onOptionsItemSelected(item);
      } else {
         this.onBackPressed();
         return true;
      }
   }
}
