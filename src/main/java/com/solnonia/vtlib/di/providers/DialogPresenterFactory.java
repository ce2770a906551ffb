/*
 * Builds a DutyStatusChangePresenter on each get or provide from four injected providers. The view
 * and app component are looked up in provide. The model and event factory providers go on to
 * DialogFactories, which calls get on them before constructing the presenter.
 * provideDialogPresenter turns a null presenter into a NullPointerException instead of returning
 * it.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeContract.DutyStatusChangePresenter;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeContract.DutyStatusChangeView;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeModel;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.driverhistory.EventFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DialogPresenterFactory implements Factory {
  /**
   * Each of these four providers is queried once per provide call, and the factory keeps no
   * presenter between calls.
   */
  private final javax.inject.Provider<DutyStatusChangeView> viewProvider;

  private final javax.inject.Provider<DutyStatusChangeModel> modelProvider;

  private final javax.inject.Provider<EventFactory> eventFactoryProvider;

  private final javax.inject.Provider<AppComponent> appComponentProvider;

  @Override
  public Object get() {
    return provide();
  }

  public DialogPresenterFactory(javax.inject.Provider<DutyStatusChangeView> viewProvider,
      javax.inject.Provider<DutyStatusChangeModel> modelProvider,
      javax.inject.Provider<EventFactory> eventFactoryProvider,
      javax.inject.Provider<AppComponent> appComponentProvider) {
    this.viewProvider = viewProvider;
    this.modelProvider = modelProvider;
    this.eventFactoryProvider = eventFactoryProvider;
    this.appComponentProvider = appComponentProvider;
  }

  public DutyStatusChangePresenter provide() {
    // model and event factory are handed over as providers, not resolved here
    return provideDialogPresenter(viewProvider.get(), modelProvider, eventFactoryProvider, appComponentProvider.get());
  }

  public static DialogPresenterFactory create(javax.inject.Provider<DutyStatusChangeView> viewProvider,
      javax.inject.Provider<DutyStatusChangeModel> modelProvider,
      javax.inject.Provider<EventFactory> eventFactoryProvider,
      javax.inject.Provider<AppComponent> appComponentProvider) {
    return new DialogPresenterFactory(viewProvider, modelProvider, eventFactoryProvider, appComponentProvider);
  }

  /**
   * Static entry point that bypasses the instance's providers for the view and app component. The
   * caller still passes providers for the model and event factory, and DialogFactories resolves
   * each of them once.
   */
  public static DutyStatusChangePresenter provideDialogPresenter(DutyStatusChangeView view,
      javax.inject.Provider<DutyStatusChangeModel> modelProvider,
      javax.inject.Provider<EventFactory> eventFactoryProvider, AppComponent appComponent) {
    return Preconditions.checkNotNull(DialogFactories.provideDialogPresenter(view, modelProvider, eventFactoryProvider, appComponent), "Cannot return null from a non-@Nullable @Provides method");
  }
}
