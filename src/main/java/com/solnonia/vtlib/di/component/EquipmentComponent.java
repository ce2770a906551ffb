/*
 * Declares the component that injects an AddOrEditEquipmentDialog; its builder takes the
 * AppComponent and the dialog, and DaggerEquipmentComponent implements it.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.drivertraq.equipment.edit.AddOrEditEquipmentDialog;

public interface EquipmentComponent {

    void inject(AddOrEditEquipmentDialog dialog);

    interface Builder {
        Builder appComponent(AppComponent appComponent);

        Builder equipment(AddOrEditEquipmentDialog dialog);

        EquipmentComponent build();
    }
}
