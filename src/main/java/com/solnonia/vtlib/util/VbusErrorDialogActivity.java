/*
 * A dialog screen for a Vbus error, built from the TITLE, MESSAGE and ARG_SHOW_RETRY_BUTTON intent
 * extras. A missing title falls back to a string resource, and a missing message falls back to
 * empty text. A tap outside the dialog does not close it. The retry button restarts Vbus for the
 * currently selected asset, after which the base class handles the click like any other button.
 */
package com.solnonia.vtlib.util;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.R;


public final class VbusErrorDialogActivity extends BaseDialogActivity {

    private AppUtils appUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached in a field so the click handler can reach it later.
        AppUtils appUtils = getAppComponent().getAppUtils();
        this.appUtils = appUtils;

        View customView = this.getDialogInflater().inflate(R.layout.vbus_error_dialog_layout, null);
        String title = this.getIntent().getStringExtra("TITLE");
        if (title == null) {
            title = this.getString(R.string.error_vbus);
        }

        String message = this.getIntent().getStringExtra("MESSAGE");
        if (message == null) {
            message = "";
        }

        TextView msgView = (TextView) customView.findViewById(R.id.message);
        this.setTitle(title);
        this.setFinishOnTouchOutside(false);
        msgView.setText(message);
        String okLabel = this.getString(R.string.ok);
        this.setPositiveButton(okLabel, View.VISIBLE);
        // An absent extra counts as true, so retry is shown unless the caller explicitly passes
        // false.
        if (this.getIntent().getBooleanExtra("ARG_SHOW_RETRY_BUTTON", true)) {
            String retryLabel = this.getString(R.string.retry);
            this.setNeutralButton(retryLabel, View.VISIBLE);
        }

        this.setCustomView(customView);
    }

    @Override
    protected void onDialogButtonClick(View v, ButtonType which) {
        if (which == ButtonType.NEUTRAL) {
            // The asset is read at click time, so it reflects the selection when retry is pressed,
            // not when the dialog opened.
            IAsset asset = getAppState().getSelectedAsset();
            this.appUtils.startVbus(asset, true, true);
        }

        // The base handler runs for every button, including the neutral one after the restart.
        super.onDialogButtonClick(v, which);
    }

    public static final Companion companion = new Companion();
    public static final class Companion {
        private Companion() {
        }
    }
}
