/*
 * Declares a component that injects a CountryCycleSelectorDialog, built from a Builder that takes
 * that dialog.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.drivertraq.dialogs.countrycycle.CountryCycleSelectorDialog;

public interface AlertDialogComponent {

    void inject(CountryCycleSelectorDialog dialog);

    interface Builder {
        Builder dialog(CountryCycleSelectorDialog dialog);
        AlertDialogComponent build();
    }
}
