/*
 * Hosts the DVIR history screen by adding one DvirHistoryFragment to the activity's content view,
 * only when none is present, so a fragment restored after recreation is kept rather than
 * duplicated.
 */
package com.solnonia.drivertraq.dvir;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.util.VtActivity;

public final class DvirHistoryActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            DvirHistoryFragment fragment = DvirHistoryFragment.Companion.newInstance();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) fragment).commit();
        }

    }
}
