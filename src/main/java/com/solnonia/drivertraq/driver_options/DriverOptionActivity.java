/*
 * Hosts the driver options screen by placing one DriverOptionsFragment in the activity's content
 * view, adding it only when no fragment is already there, so recreation keeps the restored one.
 */
package com.solnonia.drivertraq.driver_options;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.util.VtActivity;

public final class DriverOptionActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            DriverOptionsFragment fragment = DriverOptionsFragment.Companion.newInstance();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) fragment).commit();
        }

    }
}
