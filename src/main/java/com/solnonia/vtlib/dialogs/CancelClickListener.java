/*
 * Cancels whatever dialog it is attached to, ignoring which button was pressed. It keeps no state,
 * so the single INSTANCE can be shared.
 */
package com.solnonia.vtlib.dialogs;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    CancelClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
