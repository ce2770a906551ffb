/*
 * Shows the driver logs list by placing a DriverLogsFragment in the activity's content root, but
 * only when a user session exists.
 */
package com.solnonia.hos_integration.driverlogs;

import android.os.Bundle;

import com.solnonia.drivertraq.cyclemap.DriverLogsFragment;
import com.solnonia.vtlib.util.VtActivity;

public class DriverLogsCardActivity extends VtActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when the content slot is empty, which avoids a duplicate.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            if (getUserSession() != null) {
                DriverLogsFragment listFragment = DriverLogsFragment.Companion.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, listFragment).commit();
            }
        }
    }

}
