/*
 * Shows a not-logged-in warning dialog, posts a matching notification and, unless already
 * silenced, plays a looping alert sound when the vehicle bus is not reported as connected. A local
 * broadcast carrying the kill action stops the sound, marks it stopped and closes the dialog. The
 * stopped flag goes into the saved instance state, so a recreated dialog stays silent. The OK
 * button opens StartMainActivity and closes the dialog, and onDestroy resets the player and
 * unregisters the receiver that onCreate registered.
 */
package com.solnonia.vtlib.vbus.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.util.BaseDialogActivity;
import com.solnonia.vtlib.events.ConnectionStatusEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import org.joda.time.DateTime;

public final class NotLoggedInDialogActivity extends BaseDialogActivity {
    /**
     * One player per activity instance, prepared in startAudibleWarning and reset in onDestroy.
     */
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Set by the stop broadcast and restored from saved state; when true, onCreate skips the
     * sound.
     */
    private boolean audibleStopped;
    private final StopReceiver stopReceiver = new StopReceiver();

    /**
     * Exposes the kill action name so other code can send the broadcast that silences this dialog.
     */
    public static final Companion Companion = new Companion();
    private static final String TAG = NotLoggedInDialogActivity.class.getSimpleName();
    private static String KILL_AUDIBLE_ACTION = "KILL_AUDIBLE_WARNING";
    private static String STOPPED_KEY = "KEY_AUDIBLE_WARNING_STOPPED";

    public static final class Companion {
        private Companion() {
        }

        public final String getKillAction() {
            return NotLoggedInDialogActivity.KILL_AUDIBLE_ACTION;
        }
    }

    private class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            player.stop();
            audibleStopped = true;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first launch, so the flag starts false and the sound plays.
        if (savedInstanceState != null) {
            audibleStopped = savedInstanceState.getBoolean(STOPPED_KEY);
        }

        setTitle(getString(R.string.warning));
        String message = getString(R.string.warning_not_logged_in);
        setMessage(message);

        String ok = getString(R.string.ok);
        setPositiveButton(ok, View.INVISIBLE);

        // Tapping outside does not dismiss the dialog; only OK or the kill broadcast closes it.
        setFinishOnTouchOutside(false);

        showNotLoggedInNotification();

        if (!audibleStopped) {
            startAudibleWarning();
        }

        // LocalBroadcastManager delivers only broadcasts sent inside this app process; onDestroy
        // undoes this registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter(KILL_AUDIBLE_ACTION));
    }

    @Override
    protected void onDialogButtonClick(View v, BaseDialogActivity.ButtonType which) {
        switch (which) {
            case POSITIVE:
                final Intent intent = new Intent(this, StartMainActivity.class);
                // Reuses an existing StartMainActivity on top, clears activities above it and
                // keeps it out of recents.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                startActivity(intent);
                finish();
                break;
            default:
                // Buttons other than positive fall back to the base dialog handling.
                super.onDialogButtonClick(v, which);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(STOPPED_KEY, audibleStopped);
        }
    }

    @Override
    protected void onDestroy() {
        player.reset();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    private final void startAudibleWarning() {
        try {
            // Builds an android.resource URI naming the alert sound bundled in this app's package.
            player.setDataSource(this, Uri.parse(
                    "android.resource://" +
                            this.getPackageName() +
                            "/" +
                            R.raw.hos_warning_sound));
            // The notification stream makes the alert follow the device's notification volume.
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setLooping(true);
            // Synchronous prepare; an IOException here or from the data source is only logged,
            // leaving the dialog silent.
            player.prepare();

            // Reads the last sticky connection status on the default EventBus; the player is
            // prepared either way but starts only when the bus is not connected.
            boolean vbusConnected = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class)
                    .getConnectionStatus().isConnected();
            if (!vbusConnected) {
                player.start();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error playing audible warning", e);
        }
    }

    private final void showNotLoggedInNotification() {
        final Intent intent = new Intent(this, StartMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The request code is the current millisecond of the day, for example 3600000 at 01:00,
        // and FLAG_CANCEL_CURRENT cancels an existing PendingIntent with a matching request code
        // and intent before creating this one.
        PendingIntent pIntent = PendingIntent.getActivity(this, DateTime.now().getMillisOfDay(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String notificationMessage = getString(R.string.warning_not_logged_in);

        // On Android 8 and later the notification appears only if a channel with this id exists.
        Notification notification = new NotificationCompat.Builder(this, "vt_service_channel")
                .setWhen(System.currentTimeMillis())
                .setContentTitle((CharSequence) getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_account_alert_white_24dp)
                .setContentText(notificationMessage)
                .setContentIntent(pIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setAutoCancel(true)
                .setGroup("NotLoggedInNotification")
                .build();

        // A fixed id means each new post replaces the previous not-logged-in notification, and
        // auto-cancel removes it when tapped.
        NotificationManagerCompat.from(this).notify(15415, notification);
    }
}
