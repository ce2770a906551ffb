/*
 * Hosts the driver options screen, which the dashboard's OPTIONS button opens, by placing a
 * HosDriverOptionFragment in the content view. It keeps the same lazy view-by-id cache as the
 * dashboard activity.
 */
package com.solnonia.hos_integration.dashboard;

import android.os.Bundle;
import android.view.View;


import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

public final class HosDriverOptionActivity extends VtActivity {

  private HashMap _$_findViewCache;

  public void _$_clearFindViewByIdCache() {
    HashMap cache = this._$_findViewCache;
    if (cache != null) {
      cache.clear();
    }
  }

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

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After recreation the restored fragment already fills android.R.id.content. A new one is
    // added only on first creation, which keeps a single options fragment.
    if (this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
      HosDriverOptionFragment fragment = HosDriverOptionFragment.Companion.newInstance();
      this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

  }
}
