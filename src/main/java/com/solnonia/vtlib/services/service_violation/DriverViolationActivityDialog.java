/*
 * Shows a violation warning as a dialog hosted in its own activity. The title, message and icon
 * come from intent extras. The dialog's layout is inflated through a LayoutInflater themed from
 * the device preferences. setupInflater must run before the layout is inflated, because the
 * inflater field is empty until then. The dialog cannot be cancelled, and the OK button's click
 * finishes the activity.
 */
package com.solnonia.vtlib.services.service_violation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.button.MaterialButton;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import kotlin.jvm.internal.Intrinsics;

public final class DriverViolationActivityDialog extends AppCompatActivity implements View.OnClickListener {

    public static final Companion Companion = new Companion(null);
    /**
     * Set by setupInflater; onCreate throws an uninitialized-property exception if it is still
     * unset when inflation starts.
     */
    private LayoutInflater inflater;

    public static final class Companion {
        private Companion() {
        }

        public Companion(Object marker) {
            this();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // With no extras, title and message stay null and are passed to the builder as null.
        String string = extras == null ? null : extras.getString("VIOLATION_MESSAGE");
        Bundle extras2 = getIntent().getExtras();
        String string2 = extras2 == null ? null : extras2.getString("VIOLATION_RULE_TITLE");
        setupInflater();
        LayoutInflater layoutInflater = inflater;
        if (layoutInflater == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialogActivityLayoutInflater");
        }
        View inflate = layoutInflater.inflate(R.layout.dialog_hos_warning, null);
        // Together with the non-cancelable dialog below, outside touches do not end the screen;
        // closing goes through the OK button.
        setFinishOnTouchOutside(false);
        ((MaterialButton) inflate.findViewById(R.id.hosWarningOkButton)).setOnClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppBaseTheme_Dialog_HosRecap);
        builder.setView(inflate);
        builder.setTitle(string2);
        builder.setMessage(string);
        Bundle extras3 = getIntent().getExtras();
        if (extras3 != null) {
            // Read with getInt, so a missing key gives icon resource 0.
            builder.setIcon(extras3.getInt("VIOLATION_RULE_IMAGE"));
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private final void setupInflater() {
        // The font style is applied to the activity's own theme. The theme resource only wraps the
        // inflater's context, so it reaches just the views inflated through that inflater.
        VtDevicePreferences preferences = VtApplication.Companion.getInstance().getAppComponent().getDevicePreferences();
        int themeResId = preferences.getThemeResId();
        int fontStyleResId = preferences.getFontStyleResId();
        getTheme().applyStyle(fontStyleResId, true);
        LayoutInflater from = LayoutInflater.from(new ContextThemeWrapper(this, themeResId));
        Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(themeWrapper)");
        inflater = from;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        if (view.getId() == R.id.hosWarningOkButton) {
            finish();
        }
    }
}
