/*
 * Shows a fixed warning that the driving rules have been switched, with an OK button. Touches
 * outside the dialog do not close it.
 */
package com.solnonia.vtlib.activities;

import android.os.Bundle;
import android.view.View;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.BaseDialogActivity;

public class SwitchRulesWarningDialogActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(this.getString(R.string.interstate_commerce_warning_title));
        this.setFinishOnTouchOutside(false);
        this.setMessage(this.getString(R.string.driving_rules_has_been_switched));
        // Uses the platform's OK string rather than the app's own string resource.
        this.setPositiveButton(this.getString(android.R.string.ok), View.VISIBLE);
    }
}
