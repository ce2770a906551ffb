/*
 * Hosts one help fragment that shows the page whose URL comes in the launching intent. It also
 * keeps a per-activity cache of view lookups.
 */
package com.solnonia.drivertraq.user_help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;


import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class UserHelpActivity extends VtActivity {
   /**
    * Lazily created map from view id to the View found for it. It stays null until the first
    * cached lookup.
    */
   private HashMap findViewCache;

   /**
    * Calls findViewById only when the map has no non-null entry for the id. A null result is
    * stored too, but null counts as a miss, so that id is looked up again on the next call.
    */
   public View _$_findCachedViewById(int id) {
      if(this.findViewCache == null) {
         this.findViewCache = new HashMap();
      }

      View cached = (View)this.findViewCache.get(id);
      View view = cached;
      if(cached == null) {
         view = this.findViewById(id);
         this.findViewCache.put(id, view);
      }

      return view;
   }

   /**
    * Empties the map but keeps it, so later lookups go back to findViewById. Does nothing if no
    * lookup was ever cached.
    */
   public void _$_clearFindViewByIdCache() {
      HashMap cache = this.findViewCache;
      if(cache != null) {
         cache.clear();
      }

   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The fragment is added only while the content container is empty. When the activity is
      // recreated, the restored fragment is reused instead of a second one being stacked on top.
      if(this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
         UserHelpFragment.Companion factory = UserHelpFragment.Companion;
         Intent intent = this.getIntent();
         String helpPageUrl = intent.getStringExtra(factory.getPageUrlArgKey());
         // A missing URL extra throws here rather than reaching the fragment as null.
         Intrinsics.checkExpressionValueIsNotNull(helpPageUrl, "intent.getStringExtra(Us\u2026agment.ARG_HELP_PAGE_URL)");
         factory = UserHelpFragment.Companion;
         this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, factory.newInstance(helpPageUrl)).commit();
      }

   }
}
