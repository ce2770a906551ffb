/*
 * Entry activity that never stays on screen. When started with the logout extra, it returns a
 * successful HOS_LOGOUT result to its caller, optionally starts a stored launch intent, and
 * finishes. Otherwise it opens StartMainActivity only when it is the root of its task, and then
 * finishes.
 */
package com.solnonia.hos_integration.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.solnonia.vtlib.app.LaunchState;
import com.solnonia.vtlib.authentication.StartMainActivity;

public class EntryActivity extends AppCompatActivity {

    private static final String TAG = "EntryActivity";

    public static final String EXTRA_IS_LOGOUT_APP = "is_logout_app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isLogoutApp = getIntent().getBooleanExtra(EXTRA_IS_LOGOUT_APP, false);

        if (isLogoutApp) {
            // Reply with a successful HOS_LOGOUT result
            Intent deliveryIntent = new Intent("com.solnonia.intent.action.HOS_LOGOUT" + "_RESULT");

            // -1 is the value of Activity.RESULT_OK, the same success code the receivers
            // broadcast.
            deliveryIntent.putExtra("RESULT_CODE", -1);
            deliveryIntent.putExtra("RESULT_DESC", "Logout Successful");

            this.setResult(Activity.RESULT_OK, deliveryIntent);

            // Launch main activity if isLaunchFlagSet
            if (LaunchState.isLaunchFlagSet()) {
                // A failure to start the stored intent is only logged, so finish below still runs
                // and the caller still gets the result.
                try {
                    if (LaunchState.getLaunchIntent() != null) {
                        this.startActivity(LaunchState.getLaunchIntent());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error launching main activity from this package:" + this.getPackageName(), e);
                }
            }

            // Dismiss ourselves.
            this.finish();

        } else {
            // When this activity was opened on top of an existing task it only finishes, leaving
            // the activity beneath it in front.
            if (this.isTaskRoot()) {
                // This is the main entry. Go to the start main activity.
                this.startActivity(new Intent(this, StartMainActivity.class));
            }
            this.finish();
        }
    }
}
