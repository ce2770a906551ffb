package com.solnonia.drivertraq.equipment.manage;

public final class EquipmentPresenterBinder {
   // Injects the presenter into the fragment's field.
   public static void setPresenter(EquipmentFragment fragment, EquipmentContract.EquipmentPresenter presenter) {
      // This writes a field directly, so it must run before the fragment first uses its presenter.
      fragment.equipmentPresenter = presenter;
   }
}
