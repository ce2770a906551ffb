/*
 * Shows the license agreement screen and records the user's choice in device preferences.
 * Accepting stores true, launches StartMainActivity and finishes. Declining stores false and only
 * finishes.
 */
package com.solnonia.vtlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

public class EulaActivity extends AppCompatActivity implements View.OnClickListener {

    private VtDevicePreferences devicePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_vtlib_eula);
        // Device preferences come from the application's component, so the application instance
        // must exist before this screen is created.
        this.devicePrefs = VtApplication.Companion.getInstance().getAppComponent().getDevicePreferences();
        final View acceptBtn = this.findViewById(R.id.acceptBtn);
        final View declineBtn = this.findViewById(R.id.declineBtn);
        acceptBtn.setOnClickListener(this);
        declineBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches on the clicked view's id; clicks from any other view are ignored.
        if (id == R.id.acceptBtn) {
            this.devicePrefs.setEulaAccepted(true);
            // The main activity is started before this one finishes, so the launch still has a
            // live context.
            this.startMainActivity();
            this.finish();
        } else if (id == R.id.declineBtn) {
            this.devicePrefs.setEulaAccepted(false);
            this.finish();
        }
    }

    private void startMainActivity() {
        Intent startMain = new Intent(this, StartMainActivity.class);
        this.startActivity(startMain);
    }
}
