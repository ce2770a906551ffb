/*
 * Hosts a WorkOrderCheckInFragment for the work order id in the starting intent, added to the
 * content area once. It also has the same lazily built view-id cache as the other work-order
 * screens.
 */
package com.solnonia.hvat.workorder;

import android.os.Bundle;
import android.view.View;

import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class CheckInActivity extends VtActivity {
    public static final CheckInActivity.Companion Companion = new CheckInActivity.Companion();
    private HashMap viewCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent without this extra yields 0, which is handed to the factory unchanged.
        long workOrderId = this.getIntent().getLongExtra("workOrderId", 0L);
        // Skipped after recreation, because the fragment manager has already restored the
        // fragment.
        if (this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            WorkOrderCheckInFragment fragment = WorkOrderCheckInFragment.factory.create(workOrderId);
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

        // Cached views are returned until the map is cleared; a null lookup result is stored but
        // counts as a miss.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
