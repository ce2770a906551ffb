/*
 * Declares a component that injects a StartBreakDialog, built from a Builder that takes that
 * dialog.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.drivertraq.dialogs.startbreak.StartBreakDialog;

public interface ConfirmDialogComponent {

    void inject(StartBreakDialog dialog);

    interface Builder {
        Builder startBreakDialog(StartBreakDialog dialog);
        ConfirmDialogComponent build();
    }
}
