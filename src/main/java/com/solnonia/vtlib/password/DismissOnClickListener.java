/*
 * Click listener that only dismisses the AlertDialog it was built with; ChangePasswordDialog uses
 * it for Cancel.
 */
package com.solnonia.vtlib.password;

import android.app.AlertDialog;
import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {
    final AlertDialog dialog;

    @Override
    public final void onClick(View it) {
        this.dialog.dismiss();
    }

    DismissOnClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
