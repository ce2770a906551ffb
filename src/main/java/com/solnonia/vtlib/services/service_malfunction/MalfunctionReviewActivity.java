/*
 * Hosts the malfunction review screen by placing a MalfunctionReviewFragment in the activity's
 * content view, and offers a per-activity cache of views looked up by id.
 */
package com.solnonia.vtlib.services.service_malfunction;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

public final class MalfunctionReviewActivity extends VtActivity {

    private HashMap _$_findViewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only when the container is empty, so a recreated activity, whose
        // fragment the fragment manager restores, does not get a second copy.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            MalfunctionReviewFragment fragment = MalfunctionReviewFragment.Companion.newInstance();
            Fragment temp = (Fragment)fragment;
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, temp).commit();
        }
    }
    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null)
            _$_findViewCache.clear();
    }
    public View _$_findCachedViewById(int id) {

        if(_$_findViewCache == null){
            _$_findViewCache = new HashMap();
        }
        View view = (View)this._$_findViewCache.get(id);

        // A view that findViewById cannot find is looked up again on every call, because a cached
        // null cannot be told apart from a missing entry.
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }
}
