/*
 * Hosts one EquipmentFragment in the activity's content area and sends the action bar's up arrow
 * to the back behaviour. A map of view lookups by id is built on the first lookup, so repeat
 * lookups skip findViewById until the map is cleared.
 */
package com.solnonia.drivertraq.equipment.manage;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;


import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class EquipmentActivity extends VtActivity {
   /**
    * Stays null until the first cached lookup creates it.
    */
   private HashMap _$_findViewCache;

   /**
    * Empties the map but keeps it allocated, so later lookups fill it again from findViewById.
    */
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
      // A stored null counts as a miss, so an id with no view in the layout is searched again on
      // every call.
      if(view == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The null test keeps a restored activity from stacking a
      // second fragment on the one already there.
      if(this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
         EquipmentFragment fragment = EquipmentFragment.Companion.newInstance();
         this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
      }

   }

   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      // android.R.id.home is the action bar's up arrow, which is routed to the back
      // behaviour.
      if(item.getItemId() != android.R.id.home) {
         return super.onOptionsItemSelected(item);
      } else {
         this.onBackPressed();
         return true;
      }
   }
}
