/*
 * Builds the duty status change dialog's presenter and model. DialogPresenterFactory and
 * DialogHelperFactory call these two methods and null-check what they return.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeContract.DutyStatusChangePresenter;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeContract.DutyStatusChangeView;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeModel;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangePresenterImpl;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.driverhistory.EventFactory;

import javax.inject.Provider;

public abstract class DialogFactories {
  /**
   * Both providers are resolved here with get before the presenter is constructed, so the
   * presenter receives instances, not providers.
   */
  static DutyStatusChangePresenter provideDialogPresenter(DutyStatusChangeView view, Provider<DutyStatusChangeModel> modelProvider, Provider<EventFactory> eventFactoryProvider, AppComponent appComponent) {
    return new DutyStatusChangePresenterImpl(view, modelProvider.get(), eventFactoryProvider.get(), appComponent);
  }

  static DutyStatusChangeModel provideDialogModel() {
    return new DutyStatusChangeModel();
  }
}
