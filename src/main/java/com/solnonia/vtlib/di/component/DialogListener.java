/*
 * Declares a callback for a SwitchEquipmentDialog action and a builder that takes that dialog and
 * an AppComponent.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog;

public interface DialogListener {

    void onDialogAction(SwitchEquipmentDialog dialog);

    interface Builder {
        Builder setDialog(SwitchEquipmentDialog dialog);
        Builder setCallback(AppComponent callback);
        DialogListener build();
    }
}
