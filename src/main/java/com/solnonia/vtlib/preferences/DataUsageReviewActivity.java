/*
 * Shows the data-usage review screen by adding a new DataUsageReviewFragment to the content view
 * on first creation.
 */
package com.solnonia.vtlib.preferences;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.util.VtActivity;

/**
 * Activity for hosting the {@link DataUsageReviewFragment}
 */
public final class DataUsageReviewActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager already holds the restored fragment, so adding
        // another would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment fragment = DataUsageReviewFragment.Companion.newInstance();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
