/*
 * Supplies AppUtils to injection by resolving six providers in get() and passing the values,
 * through the static provideAppUtils, to AppModule.provideAppUtils, which must not return null.
 * create() and the constructor only store the providers. Nothing is cached here, so every get()
 * yields whatever AppModule returns for freshly resolved dependencies.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.hvat.workorder.WorkOrderCheckInManager;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for AppUtils, built from six dependencies that include the shared EventBus and an
 * EventFactory.
 */
public final class AppUtilsFactory implements Factory<AppUtils> {
  private final Provider<Context> contextProvider;

  /**
   * Holds a WorkOrderCheckInManager, passed second as workOrder.
   */
  private final Provider<WorkOrderCheckInManager> workOrderProvider;

  private final Provider<VtDevicePreferences> devicePreferencesProvider;

  /**
   * This AssetManager is the imported com.solnonia.vtlib.util type, not
   * android.content.res.AssetManager.
   */
  private final Provider<AssetManager> utilProvider;

  /**
   * EventBus here is the org.greenrobot one; whether every AppUtils gets the same bus depends on
   * this provider's binding.
   */
  private final Provider<EventBus> eventBusProvider;

  /**
   * Holds an EventFactory, passed last as eventSource.
   */
  private final Provider<EventFactory> eventSourceProvider;

  /**
   * Providers are stored as given, with no null checks; a null one fails at get().
   */
  public AppUtilsFactory(Provider<Context> contextProvider,
      Provider<WorkOrderCheckInManager> workOrderProvider,
      Provider<VtDevicePreferences> devicePreferencesProvider,
      Provider<AssetManager> utilProvider, Provider<EventBus> eventBusProvider,
      Provider<EventFactory> eventSourceProvider) {
    this.contextProvider = contextProvider;
    this.workOrderProvider = workOrderProvider;
    this.devicePreferencesProvider = devicePreferencesProvider;
    this.utilProvider = utilProvider;
    this.eventBusProvider = eventBusProvider;
    // All six fields are final, so a factory's providers are fixed once constructed.
    this.eventSourceProvider = eventSourceProvider;
  }

  @Override
  public AppUtils get() {
    // All six providers are resolved in parameter order on every call; an exception from any one
    // of them aborts construction.
    return provideAppUtils(contextProvider.get(), workOrderProvider.get(), devicePreferencesProvider.get(), utilProvider.get(), eventBusProvider.get(), eventSourceProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get().
   */
  public static AppUtilsFactory create(Provider<Context> contextProvider,
      Provider<WorkOrderCheckInManager> workOrderProvider,
      Provider<VtDevicePreferences> devicePreferencesProvider,
      Provider<AssetManager> utilProvider, Provider<EventBus> eventBusProvider,
      Provider<EventFactory> eventSourceProvider) {
    // Each call returns a new factory sharing the given providers.
    return new AppUtilsFactory(contextProvider, workOrderProvider, devicePreferencesProvider, utilProvider, eventBusProvider, eventSourceProvider);
  }

  /**
   * Argument order must match AppModule.provideAppUtils. The parameter named util carries the
   * AssetManager.
   */
  public static AppUtils provideAppUtils(Context context, WorkOrderCheckInManager workOrder,
      VtDevicePreferences devicePreferences, AssetManager util, EventBus eventBus,
      EventFactory eventSource) {
    // A null AppUtils from AppModule throws NullPointerException with the Dagger message.
    return Preconditions.checkNotNull(AppModule.provideAppUtils(context, workOrder, devicePreferences, util, eventBus, eventSource), "Cannot return null from a non-@Nullable @Provides method");
  }
}
