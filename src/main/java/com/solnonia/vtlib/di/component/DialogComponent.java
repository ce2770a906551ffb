/*
 * Declares the component that injects an AddExceptionDialog; its builder takes the AppComponent
 * and the dialog, and DaggerDialogComponent implements it.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.drivertraq.dialogs.AddExceptionDialog;

public interface DialogComponent {

    void inject(AddExceptionDialog dialog);

    interface Builder {
        Builder appComponent(AppComponent appComponent);

        Builder dialog(AddExceptionDialog dialog);

        DialogComponent build();
    }
}
