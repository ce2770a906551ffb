/*
 * Shows a message dialog whose title and text come from the TITLE and MESSAGE intent extras, with
 * one OK button, using the setters of BaseDialogActivity.
 */
package com.solnonia.vtlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.BaseDialogActivity;

public final class ShortHaulViolationActivityDialog extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = this.getIntent();
        // The launching intent must carry extras, because this value is dereferenced without a
        // null check.
        Bundle extras = intent.getExtras();

        // A missing TITLE falls back to the warning string, and a missing MESSAGE falls back to
        // empty text.
        String title = extras.getString("TITLE", this.getString(R.string.warning));
        String message = extras.getString("MESSAGE", "");
        this.setTitle(title);
        this.setFinishOnTouchOutside(false);
        this.setMessage(message);
        String okText = this.getString(R.string.ok);
        this.setPositiveButton(okText, View.VISIBLE);
    }
}
