/*
 * Shows diagnostic and malfunction alerts: a status-bar notification that opens
 * MalfunctionListActivity for a vehicle, a popup activity for an event type, and a per-session
 * unread flag kept in shared preferences. The two alert kinds use separate request codes and
 * notification ids, so each replaces only its own earlier notification.
 */
package com.solnonia.vtlib.compliance_tests;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.AppUtils;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

public final class MalfunctionNotifier {

    public static final Companion Companion = new Companion();

    public void showNotification(final long vehicleAssetId, @NotNull final String message, final boolean isMalfunction) {
        final VtApplication application = VtApplication.Companion.getInstance();

        // Nothing is shown when the resource flag is off or when no user session exists.
        if (!application.getResources().getBoolean(R.bool.allow_show_diag_malf_indicators)) {
            return;
        }

        if (VtApplication.Companion.getInstance().getAppComponent().getUserSessionManager().getUserSessions().isEmpty()) {
            return;
        }

        // The channel is created before the builder uses it, and the builder must use the same
        // channel id.
        AppUtils.Companion.createNotificationChannels(application, "vt_alert_channel", "Alerts");

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(application, "vt_alert_channel")
                .setContentTitle(application.getString(isMalfunction ? R.string.menu_malfunction_indicator : R.string.menu_diagnostic_indicator))
                .setContentText(message)
                .setSmallIcon(isMalfunction ? R.drawable.ic_action_m : R.drawable.ic_action_d_animated);

        final Intent intent = new Intent(application, MalfunctionListActivity.class);
        intent.putExtra(MalfunctionListActivity.Companion.getVehicleAssetIdExtra(), vehicleAssetId);
        intent.putExtra(MalfunctionListActivity.Companion.getMalfunctionExtra(), isMalfunction);

        // Request codes 1 and 2 keep the two pending intents apart. Without them,
        // FLAG_UPDATE_CURRENT would let the later kind overwrite the other's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(application, isMalfunction ? 1 : 2,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);

        // Fixed ids mean a new malfunction notification replaces the previous malfunction one, and
        // the same holds for diagnostics.
        final int notificationId = isMalfunction ? 13387 : 13381;

        NotificationManagerCompat.from(application).notify(notificationId, builder.build());
    }

    public void showPopup(@NotNull final Context context, @NotNull final EventType eventType) {
        final Intent intent = new Intent(context, MalfunctionPopupDialogActivity.class);
        intent.putExtra("MF_TITLE", context.getString(R.string.alert));
        intent.putExtra("MF_EVENT_TYPE", (Serializable) eventType);
        // NEW_TASK allows starting from a context that is not an activity. CLEAR_TOP clears
        // activities above an existing popup in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void setUnreadAlert(@NotNull final IUserSession userSession, final boolean isUnread) {
        // The key includes the session token so each session has its own flag. apply writes it
        // asynchronously to the default shared preferences.
        final String key = "UnreadDataDiagnosticAlert." + userSession.getSessionToken();
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(VtApplication.Companion.getInstance());
        sharedPrefs.edit().putBoolean(key, isUnread).apply();
    }

    public boolean hasUnreadAlert(@NotNull final IUserSession userSession, @NotNull final SharedPreferences sharedPrefs) {
        final String key = "UnreadDataDiagnosticAlert." + userSession.getSessionToken();
        // This reads from the preferences passed in, so callers must pass the default preferences
        // to see what setUnreadAlert wrote. It is false when never set.
        return sharedPrefs.getBoolean(key, false);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
