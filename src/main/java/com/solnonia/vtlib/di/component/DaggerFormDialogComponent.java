/*
 * Generated injector for SwitchEquipmentDialog, exposed as DialogListener. onDialogAction injects
 * eight helpers from the AppComponent through SwitchEquipmentDialogInjector, in the order written.
 * The builder's setCallback takes the AppComponent, setDialog takes the dialog, and build requires
 * both. Getters are read on every action, so nothing is cached between calls.
 */
package com.solnonia.vtlib.di.component;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;

import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialogInjector;
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog;

public final class DaggerFormDialogComponent implements DialogListener {
  private final AppComponent appComponent;

  private DaggerFormDialogComponent(AppComponent appComponent, SwitchEquipmentDialog formDialogArg) {
    this.appComponent = appComponent;
  }

  /**
   * Returns a new, empty builder on each call.
   */
  public static DialogListener.Builder builder() {
    return new Builder();
  }

  @Override
  public void onDialogAction(SwitchEquipmentDialog formDialog) {
    injectFormDialog(formDialog);
  }

  private SwitchEquipmentDialog injectFormDialog(SwitchEquipmentDialog instance) {
    // Any getter that returns null throws NullPointerException with this message and stops the
    // remaining injections.
    SwitchEquipmentDialogInjector.injectAssetStatusUtil(instance, checkNotNull(appComponent.getAssetStatusSync(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogInjector.injectAppUtils(instance, checkNotNull(appComponent.getAppUtils(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogInjector.injectContentResolver(instance, checkNotNull(appComponent.getContentResolver(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogInjector.injectDevicePreferences(instance, checkNotNull(appComponent.getDevicePreferences(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogInjector.injectDriverDailyUtil(instance, checkNotNull(appComponent.getDriverDailyManager(), "Cannot return null from a non-@Nullable component method"));
    // The asset manager fills the equipment utility, while the asset status sync above fills the
    // asset status utility.
    SwitchEquipmentDialogInjector.injectEquipmentUtil(instance, checkNotNull(appComponent.getAssetManager(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogInjector.injectSyncHelper(instance, checkNotNull(appComponent.getSyncHelper(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogInjector.injectUserUtils(instance, checkNotNull(appComponent.getUserUtils(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private static final class Builder implements DialogListener.Builder {
    private AppComponent appComponent;
    private SwitchEquipmentDialog formDialogArg;

    @Override
    public DialogListener.Builder setCallback(AppComponent appComponent) {
      return setAppComponent(appComponent);
    }

    @Override
    public DialogListener.Builder setDialog(SwitchEquipmentDialog formDialog) {
      return setFormDialog(formDialog);
    }

    public Builder setAppComponent(AppComponent appComponent) {
      // Null fails here at set time, and a second call replaces the first value.
      this.appComponent = checkNotNull(appComponent);
      return this;
    }

    public Builder setFormDialog(SwitchEquipmentDialog formDialog) {
      this.formDialogArg = checkNotNull(formDialog);
      return this;
    }


    @Override
    public DialogListener build() {
      // Throws IllegalStateException naming the first missing argument, checking the dialog before
      // the AppComponent.
      checkBuilderRequirement(formDialogArg, SwitchEquipmentDialog.class);
      checkBuilderRequirement(appComponent, AppComponent.class);

      return new DaggerFormDialogComponent(appComponent, formDialogArg);
    }

  }
}
