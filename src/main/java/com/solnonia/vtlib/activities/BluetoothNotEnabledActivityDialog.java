/*
 * Shows a modal yes/no alert asking whether to turn Bluetooth on each time the activity becomes
 * visible. Yes sends the system enable-Bluetooth request and closes the activity; No only closes
 * it. The dialog is built anew in every onStart and dismissed in every onStop, so it exists only
 * while the activity is started.
 */
package com.solnonia.vtlib.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solnonia.vtlib.R;

public class BluetoothNotEnabledActivityDialog extends AppCompatActivity {

    /**
     * Replaced on each onStart; onStop relies on it being set, which the lifecycle guarantees
     * because onStart always runs first.
     */
    private Dialog alertDialog;

    @Override
    protected void onStart() {
        super.onStart();
        BluetoothNotEnabledActivityDialog dialog = this;
        this.alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.bluetooth_not_enabled)
                .setMessage(R.string.bluetooth_not_enabled_message)
                .setPositiveButton(R.string.yes, (di, i) -> dialog.onPositiveClicked(di, i))
                .setNegativeButton(R.string.no, (di, i) -> dialog.onNegativeClicked(di, i))
                .create();

        // Blocks dismissal by outside touches so the user has to pick an answer.
        this.alertDialog.setCanceledOnTouchOutside(false);
        this.alertDialog.show();
    }

    private void onPositiveClicked(DialogInterface di, int which) {
        Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The request is started and then this activity finishes at once, so the system prompt
        // does not return here.
        bluetoothIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(bluetoothIntent);
        finish();
    }

    private void onNegativeClicked(DialogInterface di, int which) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the window from outliving the started state; the next onStart
        // creates a fresh dialog.
        this.alertDialog.dismiss();
    }
}
