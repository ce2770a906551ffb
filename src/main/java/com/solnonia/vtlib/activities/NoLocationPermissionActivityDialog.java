/*
 * Shows a non-cancelable warning that location permission has been turned off. Its single OK
 * button finishes the activity, and the dialog is dismissed in onStop.
 */
package com.solnonia.vtlib.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solnonia.vtlib.R;

/**
 * Activity dialog that tells the driver the location permission has been turned off.
 */
public class NoLocationPermissionActivityDialog extends AppCompatActivity {

    private Dialog alertDialog;

    @Override
    protected void onStart() {
        super.onStart();

        NoLocationPermissionActivityDialog dialog = this;
        this.alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.location_permission_turned_off_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (di, i) -> dialog.onOkClicked(di, i))
                .create();

        this.alertDialog.setCanceledOnTouchOutside(false);
        this.alertDialog.show();
    }

    private void onOkClicked(DialogInterface dialog, int which) {
        this.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart creates a new dialog each time, so the old one is dismissed here.
        this.alertDialog.dismiss();
    }
}
