/*
 * Adapts a two-argument function into a dialog click listener, handing it the dialog and the
 * clicked index boxed as an Integer; a null result from the function throws.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

final class DialogClickListener implements DialogInterface.OnClickListener {
    private final Function2 handler;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intrinsics.checkExpressionValueIsNotNull(this.handler.invoke(dialog, Integer.valueOf(which)), "invoke(...)");
    }

    DialogClickListener(Function2 handler) {
        this.handler = handler;
    }
}
