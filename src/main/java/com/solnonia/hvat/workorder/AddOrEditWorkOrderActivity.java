/*
 * Hosts a WorkOrderAddOrEditFragment that fills the content area, built from the job site and work
 * order ids in the starting intent. It also keeps a lazily created map from view id to found view
 * for repeated lookups.
 */
package com.solnonia.hvat.workorder;

import android.os.Bundle;
import android.view.View;

import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class AddOrEditWorkOrderActivity extends VtActivity {
    public static final AddOrEditWorkOrderActivity.Companion Companion = new AddOrEditWorkOrderActivity.Companion();
    private HashMap viewCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0, and that value is passed on to the fragment as is.
        long jobSiteId = this.getIntent().getLongExtra("jobSiteId", 0L);
        long workOrderId = this.getIntent().getLongExtra("workOrderId", 0L);
        // After recreation the restored fragment is kept, and a new one is added only when none is
        // present.
        if (this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            WorkOrderAddOrEditFragment fragment = WorkOrderAddOrEditFragment.Companion.newInstance(jobSiteId, workOrderId);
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

        // A lookup that found nothing stores null, which reads back as a miss, so it is retried on
        // the next call; found views stay in the map until _$_clearFindViewByIdCache empties it.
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
