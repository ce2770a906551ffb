/*
 * Dependency setters that write directly into an AddOrEditEquipmentDialog's fields, one static
 * method per field, so an injector can fill a dialog it did not construct. Each call only assigns
 * the value. The dialog must already exist, and the setters can be called in any order.
 */
package com.solnonia.drivertraq.equipment.edit;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.UserUtils;

/**
 * Field injection for AddOrEditEquipmentDialog, used by DaggerEquipmentComponent.
 */
public final class EquipmentViewInjector {
    private EquipmentViewInjector() {
    }

    public static void setPresenter(AddOrEditEquipmentDialog instance, EquipmentContract.EquipmentPresenter presenter) {
        instance.addOrEditEquipmentPresenter = presenter;
    }

    public static void setDevicePreferences(AddOrEditEquipmentDialog instance, VtDevicePreferences devicePreferences) {
        instance.devicePrefs = devicePreferences;
    }

    public static void setUserUtils(AddOrEditEquipmentDialog instance, UserUtils userUtils) {
        instance.userUtils = userUtils;
    }
}
