/*
 * Warns that the device is out of service, with a single OK button that closes the activity.
 * Unless the user session disables notification sounds, it also plays a warning sound. The sound
 * plays in onCreate, while the dialog is built in onStart and dismissed in onStop. Returning to a
 * stopped activity therefore shows the dialog again without replaying the sound.
 */
package com.solnonia.vtlib.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.BaseActivity;

import java.io.IOException;

public class DeviceOutOfServiceActivityDialog extends BaseActivity {

    private Dialog alertDialog;

    @Override
    protected void onStart() {
        super.onStart();

        DeviceOutOfServiceActivityDialog dialog = this;
        this.alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.device_out_of_service_message)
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The warning sound is only played when the user session does not suppress it
        if (!this.getAppComponent().getAppUtils().isNotificationSoundDisabled(this.getUserSession())) {
            try {
                MediaPlayer mediaPlayer = new MediaPlayer();
                // Builds an android.resource URI from this package name and the raw resource id,
                // so the sound is read from the app's own resources.
                mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.hos_warning_sound));
                // Routes playback through the notification stream, so it follows the notification
                // volume setting.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                // Prepares synchronously before starting. If the resource cannot be read, the
                // IOException is logged and the dialog still appears, silently.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                Log.e(DeviceOutOfServiceActivityDialog.class.getSimpleName(), "Error playing sound", e);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        this.alertDialog.dismiss();
    }
}
