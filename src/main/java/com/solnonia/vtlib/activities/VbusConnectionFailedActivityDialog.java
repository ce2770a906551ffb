/*
 * Shows a warning that the VBUS connection failed, unless the user earlier ticked "don't show
 * again". A themed custom layout supplies a checkbox and an OK button. OK saves the checkbox state
 * to private preferences and finishes the activity. While the dialog is up, the activity listens
 * on the default EventBus and finishes as soon as a connected status arrives. onDestroy
 * unregisters the activity and dismisses the dialog.
 */
package com.solnonia.vtlib.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.button.MaterialButton;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class VbusConnectionFailedActivityDialog extends AppCompatActivity {

    /**
     * Holds no members; it is only a static instance with a private constructor.
     */
    public static final Companion Companion = new Companion();

    private LayoutInflater dialogActivityLayoutInflater;
    private AlertDialog dialog;

    /**
     * Preference file and key that keep the "don't show again" choice across launches.
     */
    private final String PREF_FILE_NAME = "PREF_VBUS_CONNECTION_FAILED_DIALOG";
    private final String PREF_DONT_SHOW_AGAIN_KEY = "PREF_DONT_SHOW_AGAIN_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences pref = this.getSharedPreferences(this.PREF_FILE_NAME, Context.MODE_PRIVATE);
        // When the flag is set, the activity finishes without registering or building a dialog.
        // onDestroy still runs its unregister call and a null-checked dismiss.
        if (pref.getBoolean(this.PREF_DONT_SHOW_AGAIN_KEY, false)) {
            this.finish();
        } else {
            this.initDialogInflater();
            // Inflates through the themed inflater so the layout follows the theme stored in
            // device preferences. The parent is null because the dialog supplies the container.
            View view = this.dialogActivityLayoutInflater.inflate(R.layout.dialog_hos_warning, null);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.dontShowAgainCb);
            // Made visible explicitly, so the checkbox shows for this dialog.
            checkBox.setVisibility(View.VISIBLE);
            ((MaterialButton) view.findViewById(R.id.hosWarningOkButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SharedPreferences.Editor editor = pref.edit();
                    // Saves the current checkbox state on every OK, so leaving it unticked writes
                    // false back.
                    editor.putBoolean(VbusConnectionFailedActivityDialog.this.PREF_DONT_SHOW_AGAIN_KEY, checkBox.isChecked());
                    editor.apply();
                    VbusConnectionFailedActivityDialog.this.finish();
                }
            });
            // Registers before showing the dialog, so a connected event from this point on closes
            // the activity.
            EventBus.getDefault().register(this);
            // The builder adds no buttons of its own; only the layout's OK button or a connected
            // event closes it.
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(this.buildErrorMessage()).setView(view).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            this.dialog = dialog;
        }
    }

    private final void initDialogInflater() {
        VtDevicePreferences prefs = VtApplication.Companion.getInstance().getAppComponent().getDevicePreferences();
        int themeResId = prefs.getThemeResId();
        int fontStyleResId = prefs.getFontStyleResId();
        // Forces the font style onto this activity's theme. The wrapper below then layers the
        // chosen theme on top, so inflated views pick up both.
        this.getTheme().applyStyle(fontStyleResId, true);
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, themeResId);
        this.dialogActivityLayoutInflater = LayoutInflater.from(themeWrapper);
    }

    private final String buildErrorMessage() {
        String errorMsg = this.getIntent().getStringExtra("ERROR_MESSAGE");
        String message;
        // With no ERROR_MESSAGE extra, a fixed English text is used. Otherwise the extra becomes
        // the only format argument of the string template.
        if (errorMsg == null) {
            message = "Lost connection to device. Attempting to reconnect";
        } else {
            String msgTemplate = this.getString(R.string.vbus_connection_failed_message);
            Object[] args = new Object[]{errorMsg};
            // Arrays.copyOf only copies the one-element array, so the call formats exactly the
            // same as passing args directly.
            String msg = String.format(msgTemplate, Arrays.copyOf(args, args.length));
            message = msg;
        }

        return message;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The field is null when onCreate took the "don't show again" path.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

    }

    /**
     * MAIN delivery runs finish on the UI thread. Events reporting a disconnected state are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(ConnectionStatusEvent evt) {
        if (evt.getConnectionStatus().isConnected()) {
            this.finish();
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }
}
