/*
 * Shows a message dialog titled from the TITLE extra and filled from the MESSAGE extra, with one
 * OK button. Unlike the short-haul variant, it accepts an intent with no extras and does not block
 * outside touches.
 */
package com.solnonia.vtlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.BaseDialogActivity;

public final class WarningMessageActivityDialog extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        String defaultTitle = this.getString(R.string.warning);
        // getString with a default already covers a missing or null TITLE, so the null check only
        // matters when the intent has no extras at all.
        String title = extras != null ? extras.getString("TITLE", defaultTitle) : null;
        if (title == null) {
            title = defaultTitle;
        }

        // Same pattern: no extras gives null here, which becomes an empty message.
        String message = extras != null ? extras.getString("MESSAGE", "") : null;
        if (message == null) {
            message = "";
        }

        this.setTitle(title);
        this.setMessage(message);
        String okText = this.getString(R.string.ok);
        this.setPositiveButton(okText, View.VISIBLE);
    }
}
