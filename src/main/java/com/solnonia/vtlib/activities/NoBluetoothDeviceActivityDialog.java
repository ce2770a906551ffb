/*
 * Builds a yes/no alert that reuses the Bluetooth-not-enabled title and message. Yes opens the
 * preferences activity directly on the VBUS fragment; No only closes the activity. The dialog is
 * created in onStart and dismissed in onStop.
 */
package com.solnonia.vtlib.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.preferences.VbusPreferenceFragment;

/**
 * Activity dialog that offers to open the VBUS preferences screen.
 */
public class NoBluetoothDeviceActivityDialog extends AppCompatActivity {

    private Dialog alertDialog;

    @Override
    protected void onStart() {
        super.onStart();
        NoBluetoothDeviceActivityDialog dialog = this;
        this.alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.bluetooth_not_enabled)
                .setMessage(R.string.bluetooth_not_enabled_message)
                .setPositiveButton(R.string.yes, (di, i) -> dialog.onPositiveClicked(di, i))
                .setNegativeButton(R.string.no, (di, i) -> dialog.onNegativeClicked(di, i))
                .create();

        this.alertDialog.setCanceledOnTouchOutside(false);
        this.alertDialog.show();
    }

    private void onPositiveClicked(DialogInterface di, int which) {
        Intent bluetoothIntent = new Intent(this, AppPreferencesActivity.class);
        // These two keys are the extras that android.preference.PreferenceActivity reads to open
        // one fragment directly and hide the header list. They have that effect only if
        // AppPreferencesActivity honours them in the same way.
        bluetoothIntent.putExtra(":android:show_fragment", VbusPreferenceFragment.class.getName());
        bluetoothIntent.putExtra(":android:no_headers", true);
        // NEW_TASK is added because this activity finishes right after the launch.
        bluetoothIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(bluetoothIntent);
        this.finish();
    }

    private void onNegativeClicked(DialogInterface di, int which) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Required because onStart builds a new dialog on every start.
        this.alertDialog.dismiss();
    }
}
