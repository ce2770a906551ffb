/*
 * Hosts the HOS dashboard screen by placing a HosDashboardIntegrationFragment in the activity's
 * content view. It also keeps a lazily built cache of views looked up by id.
 */
package com.solnonia.hos_integration.dashboard;

import android.os.Bundle;
import android.view.View;


import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

public final class HosDashboardIntegrationActivity extends VtActivity {

  private HashMap _$_findViewCache;

  public void _$_clearFindViewByIdCache() {
    HashMap cache = this._$_findViewCache;
    if (cache != null) {
      cache.clear();
    }
  }

  /**
   * The cache map is created on first use; a miss falls back to findViewById and stores the
   * result.
   */
  public View _$_findCachedViewById(int id) {
    if (this._$_findViewCache == null) {
      this._$_findViewCache = new HashMap();
    }

    View view = (View) this._$_findViewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this._$_findViewCache.put(id, view);
    }

    return view;
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When the activity is recreated, the fragment manager restores the earlier fragment into
    // android.R.id.content. Adding only when that slot is empty avoids stacking a duplicate
    // dashboard.
    if (this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
      HosDashboardIntegrationFragment fragment = HosDashboardIntegrationFragment.Companion.newInstance();
      this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

  }
}
