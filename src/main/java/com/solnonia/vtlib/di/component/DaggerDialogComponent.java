/*
 * Generated injector for the add-exception dialog. The builder collects the AppComponent and the
 * dialog. Each inject call copies five helpers from the AppComponent into the dialog through its
 * static injector. Nothing is cached, so every inject call reads the getters again.
 */
package com.solnonia.vtlib.di.component;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;

import com.solnonia.drivertraq.dialogs.AddExceptionDialog;
import com.solnonia.drivertraq.dialogs.AddExceptionDialogInjector;

public final class DaggerDialogComponent implements DialogComponent {
  private final AppComponent appComponent;

  private DaggerDialogComponent(AppComponent appComponent, AddExceptionDialog dialogArg) {
    this.appComponent = appComponent;
  }

  /**
   * Each call returns a fresh builder with nothing set.
   */
  public static DialogComponent.Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(AddExceptionDialog dialog) {
    injectDialog(dialog);
  }

  private AddExceptionDialog injectDialog(AddExceptionDialog instance) {
    // Each checkNotNull throws NullPointerException with this message when the getter returns
    // null, leaving earlier setters applied and later ones not.
    AddExceptionDialogInjector.setDevicePrefs(instance, checkNotNull(appComponent.getDevicePreferences(), "Cannot return null from a non-@Nullable component method"));
    AddExceptionDialogInjector.setDriverDailyDbHelper(instance, checkNotNull(appComponent.getDriverDailyProvider(), "Cannot return null from a non-@Nullable component method"));
    AddExceptionDialogInjector.setDriverDailyUtil(instance, checkNotNull(appComponent.getDriverDailyManager(), "Cannot return null from a non-@Nullable component method"));
    AddExceptionDialogInjector.setEventFactory(instance, checkNotNull(appComponent.getEventFactory(), "Cannot return null from a non-@Nullable component method"));
    AddExceptionDialogInjector.setSyncHelper(instance, checkNotNull(appComponent.getSyncHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private static final class Builder implements DialogComponent.Builder {
    private AppComponent appComponent;
    private AddExceptionDialog dialogArg;

    @Override
    public DialogComponent.Builder appComponent(AppComponent appComponent) {
      return setAppComponent(appComponent);
    }

    @Override
    public DialogComponent.Builder dialog(AddExceptionDialog dialog) {
      return setDialog(dialog);
    }

    public Builder setAppComponent(AppComponent appComponent) {
      // Null is rejected when set, not at build, and calling again replaces the earlier value.
      this.appComponent = checkNotNull(appComponent);
      return this;
    }

    public Builder setDialog(AddExceptionDialog dialog) {
      this.dialogArg = checkNotNull(dialog);
      return this;
    }


    @Override
    public DialogComponent build() {
      // Throws IllegalStateException naming the missing type. The dialog is checked first, so with
      // both missing the error names AddExceptionDialog.
      checkBuilderRequirement(dialogArg, AddExceptionDialog.class);
      checkBuilderRequirement(appComponent, AppComponent.class);

      return new DaggerDialogComponent(appComponent, dialogArg);
    }

  }
}
