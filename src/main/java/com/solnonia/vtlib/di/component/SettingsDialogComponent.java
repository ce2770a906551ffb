/*
 * Declares a component that injects a DutyStatusChangeDialog, built from a Builder that takes that
 * dialog.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog;

public interface SettingsDialogComponent {

    void inject(DutyStatusChangeDialog dialog);

    interface Builder {
        Builder dialog(DutyStatusChangeDialog dialog);

        SettingsDialogComponent build();
    }
}
