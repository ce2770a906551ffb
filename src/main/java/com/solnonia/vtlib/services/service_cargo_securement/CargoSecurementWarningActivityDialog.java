/*
 * Shows the cargo securement reminder as a dialog-styled activity with a title, a message and a
 * single OK button.
 */
package com.solnonia.vtlib.services.service_cargo_securement;

import android.os.Bundle;
import android.view.View;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.BaseDialogActivity;

public final class CargoSecurementWarningActivityDialog extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.cargo_check_warning_title));
        String string = getString(R.string.cargo_check_warning_msg);
        setMessage(string);
        String string2 = getString(R.string.ok);
        setPositiveButton(string2, View.VISIBLE);
        // Touching outside the dialog does not dismiss it.
        setFinishOnTouchOutside(false);
    }
}
