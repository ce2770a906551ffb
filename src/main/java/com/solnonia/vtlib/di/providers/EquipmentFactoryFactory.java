/*
 * Turns an equipment view and the project's util AssetManager, not the Android one, into the
 * equipment presenter through EquipmentBindings.createEquipment. Both providers are resolved on
 * each get, and a null result is rejected with NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.drivertraq.equipment.edit.EquipmentContract;
import com.solnonia.vtlib.util.AssetManager;

public final class EquipmentFactoryFactory implements dagger.internal.Factory {
   /**
    * equipmentFactoryBuilderProvider supplies the EquipmentContract.EquipmentView, not a builder.
    * The view is resolved first and the AssetManager second.
    */
   private final javax.inject.Provider<EquipmentContract.EquipmentView> equipmentFactoryBuilderProvider;
   private final javax.inject.Provider<AssetManager> utilsProvider;
   @Override
   public Object get() {
      return this.provideEquipmentFactory();
   }
   public EquipmentFactoryFactory(javax.inject.Provider<EquipmentContract.EquipmentView> equipmentFactoryBuilderProvider, javax.inject.Provider<AssetManager> utilsProvider) {
      this.equipmentFactoryBuilderProvider = equipmentFactoryBuilderProvider;
      this.utilsProvider = utilsProvider;
   }
   public EquipmentContract.EquipmentPresenter provideEquipmentFactory() {
      return provideEquipmentFactory(this.equipmentFactoryBuilderProvider.get(), this.utilsProvider.get());
   }
   public static EquipmentFactoryFactory create(javax.inject.Provider<EquipmentContract.EquipmentView> equipmentFactoryBuilderProvider, javax.inject.Provider<AssetManager> utilsProvider) {
      return new EquipmentFactoryFactory(equipmentFactoryBuilderProvider, utilsProvider);
   }
   /**
    * Both get and the instance method reach this overload. Only the presenter returned by
    * createEquipment is null-checked; the view and AssetManager arguments are not.
    */
   public static EquipmentContract.EquipmentPresenter provideEquipmentFactory(EquipmentContract.EquipmentView equipmentView, AssetManager assetManager) {
      return dagger.internal.Preconditions.checkNotNull(EquipmentBindings.createEquipment(equipmentView, assetManager), "Cannot return null from a non-@Nullable @Provides method");
   }
}
