/*
 * Builds the equipment edit presenter by pairing an EquipmentView with an AssetManager in a new
 * EquipmentPresenterImpl.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.drivertraq.equipment.edit.EquipmentContract;
import com.solnonia.drivertraq.equipment.edit.EquipmentPresenterImpl;
import com.solnonia.vtlib.util.AssetManager;

public abstract class EquipmentBindings {

    /**
     * The method is static and package-private, so only code in this package can call it. Each
     * call creates a new presenter.
     */
    static EquipmentContract.EquipmentPresenter createEquipment(EquipmentContract.EquipmentView clickListener, AssetManager assetManager) {
        return new EquipmentPresenterImpl(clickListener, assetManager);
    }
}
