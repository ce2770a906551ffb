/*
 * Shows JobSiteListFragment full screen. The fragment is added only when the content container is
 * empty, so recreation reuses the restored one.
 */
package com.solnonia.hvat.jobsite;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class JobSiteListActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            JobSiteListFragment fragment = JobSiteListFragment.companion.newInstance();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
