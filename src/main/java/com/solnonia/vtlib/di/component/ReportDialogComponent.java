/*
 * Declares a component that injects a DriverAuthenticationDialog, built from a Builder that takes
 * that dialog.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialog;

public interface ReportDialogComponent {

    void inject(DriverAuthenticationDialog dialog);

    interface Builder {
        Builder report(DriverAuthenticationDialog dialog);
        ReportDialogComponent build();
    }
}
