/*
 * Hosts two panes for one DVIR. On first creation it puts the inspection item list into the
 * summary container. Later, selectDvirArea swaps the detail container to the chosen area's points.
 * Both fragments get the same dvirId, read from the intent.
 */
package com.solnonia.vtlib.form.perform;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.impl.DvirArea;

/**
 * Performs one DVIR (extra "dvirId"): the inspection summary and finish pane beside the points of
 * the area picked from it.
 */
public final class PerformDvirActivity extends AppCompatActivity {

    private long dvirId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perform_dvir);
        // A missing extra leaves -1, which is passed on to both fragments unchanged.
        dvirId = getIntent().getLongExtra("dvirId", -1L);
        // After recreation the restored fragments are kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dvirSummaryContainer, InspectionItemListFragment.Companion.newInstance(dvirId, true))
                    .commit();
        }
    }

    /** Shows the points of the area in the detail pane. */
    public void selectDvirArea(DvirArea area) {
        // Each pick replaces the previous detail fragment; the area's id, name and form id are all
        // handed to newInstance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.dvirPointsContainer, DvirPointsFragment.Companion.newInstance(dvirId, area.getId(), area.getName(), area.getDvirFormId()))
                .commit();
    }
}
