/*
 * Generated injector for VbusConnectDialog, exposed as SessionListener. onSessionEvent performs
 * the injection, which sets a single helper taken from the AppComponent. The builder's setCallback
 * takes the AppComponent, and setEvent takes the dialog.
 */
package com.solnonia.vtlib.di.component;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;

import com.solnonia.vtlib.dialogs.vbus.ConfigAccessor;
import com.solnonia.vtlib.dialogs.vbus.VbusConnectDialog;

public final class DaggerEventEditComponent implements SessionListener {
  private final AppComponent appComponent;

  private DaggerEventEditComponent(AppComponent appComponent, VbusConnectDialog eventEditArg) {
    this.appComponent = appComponent;
  }

  public static SessionListener.Builder builder() {
    return new Builder();
  }

  @Override
  public void onSessionEvent(VbusConnectDialog eventEdit) {
    // Each call reads the getter again; nothing from an earlier call is kept.
    injectEventEdit(eventEdit);
  }

  private VbusConnectDialog injectEventEdit(VbusConnectDialog instance) {
    // The value passed to setConfig is the UserUtils from getUserUtils.
    ConfigAccessor.setConfig(instance, checkNotNull(appComponent.getUserUtils(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private static final class Builder implements SessionListener.Builder {
    private AppComponent appComponent;
    private VbusConnectDialog eventEditArg;

    @Override
    public SessionListener.Builder setCallback(AppComponent appComponent) {
      return setAppComponent(appComponent);
    }

    @Override
    public SessionListener.Builder setEvent(VbusConnectDialog eventEdit) {
      return setEventEdit(eventEdit);
    }

    public Builder setAppComponent(AppComponent appComponent) {
      // Null is rejected immediately, and a repeated call overwrites the stored component.
      this.appComponent = checkNotNull(appComponent);
      return this;
    }

    public Builder setEventEdit(VbusConnectDialog eventEdit) {
      this.eventEditArg = checkNotNull(eventEdit);
      return this;
    }


    @Override
    public SessionListener build() {
      // Throws IllegalStateException if setEvent or setCallback was never called, checking the
      // dialog first.
      checkBuilderRequirement(eventEditArg, VbusConnectDialog.class);
      checkBuilderRequirement(appComponent, AppComponent.class);

      return new DaggerEventEditComponent(appComponent, eventEditArg);
    }
  }
}
