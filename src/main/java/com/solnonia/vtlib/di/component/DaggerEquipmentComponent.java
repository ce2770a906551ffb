/*
 * Generated injector for the add-or-edit equipment dialog. initialize builds a provider chain in
 * which the dialog itself serves as the equipment view, and a presenter factory receives that view
 * provider and an asset manager provider. Each inject call then sets the presenter, the device
 * preferences and the user utils on the dialog. The presenter is created on first use and reused
 * by later injections through the same component.
 */
package com.solnonia.vtlib.di.component;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;

import com.solnonia.drivertraq.equipment.edit.AddOrEditEquipmentDialog;
import com.solnonia.drivertraq.equipment.edit.EquipmentContract;
import com.solnonia.drivertraq.equipment.edit.EquipmentViewInjector;
import com.solnonia.vtlib.di.providers.EquipmentFactoryFactory;
import com.solnonia.vtlib.util.AssetManager;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class DaggerEquipmentComponent implements EquipmentComponent {
  /**
   * Wraps the exact dialog passed to the builder, so every get returns that instance.
   */
  private Provider<AddOrEditEquipmentDialog> equipmentProvider;
  /**
   * The raw cast lets the dialog instance be handed out typed as the equipment view; DoubleCheck
   * caches it after the first get.
   */
  private Provider<EquipmentContract.EquipmentView> equipmentViewProvider;
  private Provider<AssetManager> networkMonitorProvider;
  /**
   * Scoped by DoubleCheck, so there is one presenter per component instance, and building a new
   * component gives a new presenter.
   */
  private Provider<EquipmentContract.EquipmentPresenter> equipmentPresenterProvider;
  private final AppComponent appComponent;

  private DaggerEquipmentComponent(AppComponent appComponent, AddOrEditEquipmentDialog equipmentArg) {
    this.appComponent = appComponent;

    initialize(appComponent, equipmentArg);
  }

  public static EquipmentComponent.Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(AppComponent appComponent, AddOrEditEquipmentDialog equipmentArg) {
    // Order matters: the presenter provider is created last because it reads the view and asset
    // manager providers assigned just before it.
    this.equipmentProvider = InstanceFactory.create(equipmentArg);
    this.equipmentViewProvider = DoubleCheck.provider((Provider) equipmentProvider);
    this.networkMonitorProvider = new NetworkMonitorProvider(appComponent);
    this.equipmentPresenterProvider = DoubleCheck.provider(EquipmentFactoryFactory.create(equipmentViewProvider, networkMonitorProvider));
  }

  @Override
  public void inject(AddOrEditEquipmentDialog equipment) {
    injectEquipment(equipment);
  }

  private AddOrEditEquipmentDialog injectEquipment(AddOrEditEquipmentDialog instance) {
    // The first inject triggers presenter creation here, before the two checked getters below.
    EquipmentViewInjector.setPresenter(instance, equipmentPresenterProvider.get());
    EquipmentViewInjector.setDevicePreferences(instance, checkNotNull(appComponent.getDevicePreferences(), "Cannot return null from a non-@Nullable component method"));
    EquipmentViewInjector.setUserUtils(instance, checkNotNull(appComponent.getUserUtils(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private static final class Builder implements EquipmentComponent.Builder {
    private AppComponent appComponent;
    private AddOrEditEquipmentDialog equipmentArg;

    @Override
    public EquipmentComponent.Builder appComponent(AppComponent appComponent) {
      return setAppComponent(appComponent);
    }

    @Override
    public EquipmentComponent.Builder equipment(AddOrEditEquipmentDialog equipment) {
      return setEquipment(equipment);
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = checkNotNull(appComponent);
      return this;
    }

    public Builder setEquipment(AddOrEditEquipmentDialog equipment) {
      this.equipmentArg = checkNotNull(equipment);
      return this;
    }


    @Override
    public EquipmentComponent build() {
      // Throws IllegalStateException for a missing dialog or AppComponent, checking the dialog
      // first.
      checkBuilderRequirement(equipmentArg, AddOrEditEquipmentDialog.class);
      checkBuilderRequirement(appComponent, AppComponent.class);

      return new DaggerEquipmentComponent(appComponent, equipmentArg);
    }
  }

  private static class NetworkMonitorProvider implements Provider<AssetManager> {
    private final AppComponent appComponent;

    NetworkMonitorProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AssetManager get() {
      // Nothing is cached here: each get calls getAssetManager again and throws
      // NullPointerException if it returns null.
      return checkNotNull(appComponent.getAssetManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
