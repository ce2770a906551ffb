/*
 * Generated injector for the DVIR form-selection fragment, implementing DvirDetailComponent. The
 * builder takes the AppComponent and the fragment, and each inject call pulls six helpers from the
 * AppComponent and sets them on the fragment through DvirPresenterInjector. Helpers are fetched
 * anew on every inject, with no caching.
 */
package com.solnonia.vtlib.di.component;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;

import com.solnonia.drivertraq.dvir.DvirPresenterInjector;
import com.solnonia.drivertraq.dvir.SelectDvirFormFragment;

public final class DaggerDvirComponent implements DvirDetailComponent {
  private final AppComponent appComponent;

  private DaggerDvirComponent(AppComponent appComponent, SelectDvirFormFragment dvirArg) {
    this.appComponent = appComponent;
  }

  public static DvirDetailComponent.Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(SelectDvirFormFragment dvir) {
    injectDvir(dvir);
  }

  private SelectDvirFormFragment injectDvir(SelectDvirFormFragment instance) {
    // A null getter result throws NullPointerException with this message, so setters after the
    // failing one are not applied.
    DvirPresenterInjector.setContentResolver(instance, checkNotNull(appComponent.getContentResolver(), "Cannot return null from a non-@Nullable component method"));
    DvirPresenterInjector.setDevicePreferences(instance, checkNotNull(appComponent.getDevicePreferences(), "Cannot return null from a non-@Nullable component method"));
    DvirPresenterInjector.setDvirUtil(instance, checkNotNull(appComponent.getDvirManager(), "Cannot return null from a non-@Nullable component method"));
    // The asset manager fills the equipment utility slot, and the DVIR manager above fills the
    // DVIR utility slot.
    DvirPresenterInjector.setEquipmentUtil(instance, checkNotNull(appComponent.getAssetManager(), "Cannot return null from a non-@Nullable component method"));
    DvirPresenterInjector.setSyncHelper(instance, checkNotNull(appComponent.getSyncHelper(), "Cannot return null from a non-@Nullable component method"));
    DvirPresenterInjector.setUserUtils(instance, checkNotNull(appComponent.getUserUtils(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private static final class Builder implements DvirDetailComponent.Builder {
    private AppComponent appComponent;
    private SelectDvirFormFragment dvirArg;

    @Override
    public DvirDetailComponent.Builder appComponent(AppComponent appComponent) {
      return setAppComponent(appComponent);
    }

    @Override
    public DvirDetailComponent.Builder dvir(SelectDvirFormFragment dvir) {
      return setDvir(dvir);
    }

    public Builder setAppComponent(AppComponent appComponent) {
      // Null arguments throw here rather than at build, and a second call replaces the first
      // value.
      this.appComponent = checkNotNull(appComponent);
      return this;
    }

    public Builder setDvir(SelectDvirFormFragment dvir) {
      this.dvirArg = checkNotNull(dvir);
      return this;
    }


    @Override
    public DvirDetailComponent build() {
      // Throws IllegalStateException if the fragment or the AppComponent was never set, checking
      // the fragment first.
      checkBuilderRequirement(dvirArg, SelectDvirFormFragment.class);
      checkBuilderRequirement(appComponent, AppComponent.class);

      return new DaggerDvirComponent(appComponent, dvirArg);
    }
  }
}
