/*
 * Declares a component that injects an EquipmentFragment, built from a Builder that takes the
 * fragment.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.drivertraq.equipment.manage.EquipmentFragment;

public interface EquipmentManageComponent {

    void inject(EquipmentFragment dialog);

    interface Builder {
        EquipmentManageComponent build();
        Builder equipmentManage(EquipmentFragment dialog);
    }
}
