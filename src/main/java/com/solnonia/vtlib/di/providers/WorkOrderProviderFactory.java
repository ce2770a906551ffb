/*
 * Supplies WorkOrderCheckInManager by resolving a work order provider and a check-in/out provider,
 * then passing both to the module through the static provideWorkOrderCheckInManager.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.hvat.workorder.WorkOrderCheckInManager;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies WorkOrderCheckInManager from AppModule.provideWorkOrderCheckInManager; every get() builds a new
 * instance from freshly resolved providers unless the component scopes it.
 */
public final class WorkOrderProviderFactory implements Factory<WorkOrderCheckInManager> {
  private final Provider<WorkOrderProvider> workOrderProvider;

  /**
   * Supplies the WorkOrderCheckInOutProvider passed as workOrderDao. Go by the type when matching
   * it to the module parameter.
   */
  private final Provider<WorkOrderCheckInOutProvider> workOrderDaoProvider;

  public WorkOrderProviderFactory(Provider<WorkOrderProvider> workOrderProvider,
      Provider<WorkOrderCheckInOutProvider> workOrderDaoProvider) {
    this.workOrderProvider = workOrderProvider;
    this.workOrderDaoProvider = workOrderDaoProvider;
  }

  @Override
  public WorkOrderCheckInManager get() {
    // workOrderProvider is resolved before workOrderDaoProvider, matching the module's parameter
    // order. The two types differ, so swapped arguments would not compile.
    return provideWorkOrderCheckInManager(workOrderProvider.get(), workOrderDaoProvider.get());
  }

  public static WorkOrderProviderFactory create(
      Provider<WorkOrderProvider> workOrderProvider,
      Provider<WorkOrderCheckInOutProvider> workOrderDaoProvider) {
    return new WorkOrderProviderFactory(workOrderProvider, workOrderDaoProvider);
  }

  public static WorkOrderCheckInManager provideWorkOrderCheckInManager(WorkOrderProvider workOrder,
      WorkOrderCheckInOutProvider workOrderDao) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(AppModule.provideWorkOrderCheckInManager(workOrder, workOrderDao), "Cannot return null from a non-@Nullable @Provides method");
  }
}
