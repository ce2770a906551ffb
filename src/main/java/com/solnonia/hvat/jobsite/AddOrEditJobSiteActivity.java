/*
 * Hosts AddOrEditJobSiteFragment in the content area and passes on the jobSiteId extra, which is 0
 * when absent.
 */
package com.solnonia.hvat.jobsite;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

/**
 * Activity for either adding or modification of a job site.
 *
 * @see AddOrEditJobSiteFragment
 */
public class AddOrEditJobSiteActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long jobSiteId = getIntent().getLongExtra("jobSiteId", 0L);

        // Adds the fragment only on first creation; after recreation the restored fragment is
        // reused.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            AddOrEditJobSiteFragment fragment = AddOrEditJobSiteFragment.newInstance(jobSiteId);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

    }

}
