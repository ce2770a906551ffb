/*
 * Hosts a WorkOrderListFragment as the whole content, added once and kept across recreation. It
 * also has the same lazily created view-id cache as the other work-order screens.
 */
package com.solnonia.hvat.workorder;

import android.os.Bundle;
import android.view.View;

import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class WorkOrderListActivity extends VtActivity {
    private HashMap viewCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment manager restores an earlier fragment on recreation, so a new one is added
        // only when the container is empty.
        if (this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            WorkOrderListFragment fragment = WorkOrderListFragment.Companion.newInstance();
            this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

    }

    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null lookup result is stored but reads as a miss, so it is retried on the next call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
