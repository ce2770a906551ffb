/*
 * Hosts VbusConnectivityReviewFragment as the activity's entire content view.
 */
package com.solnonia.vtlib.preferences;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.util.VtActivity;

/**
 * Activity for hosting the {@link VbusConnectivityReviewFragment}
 */
public final class VbusConnectivityReviewActivity extends VtActivity  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only when the content container is empty, so after recreation the
        // restored fragment is kept and no duplicate is stacked on it.
        if(getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment fragment = VbusConnectivityReviewFragment.Companion.newInstance();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
