/*
 * Dagger-style factory that builds a WorkOrderSync from ten injected dependencies by delegating to
 * ProvidersModule.provideWorkOrderSync. Each dependency is held as a javax.inject Provider and
 * resolved only when provide() runs. The resolved values are then handed to the static
 * provideWorkOrderSync, which rejects a null result. create() and the constructor only store
 * providers, so building a factory does no work, and all cost and side effects fall on each
 * provide() call.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for WorkOrderSync. It holds one provider per dependency and resolves all ten of them
 * again on every call to provide().
 */
public final class WorkOrderSyncFactory implements Factory {
  /**
   * Each of the ten provider fields is final, set once by the constructor, and read only in
   * provide().
   */
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<com.solnonia.vtlib.app.UserSessionManager> userSessionManagerProvider;

  private final javax.inject.Provider<com.solnonia.vtlib.authentication.account.AccountHelper> accountHelperProvider;

  private final javax.inject.Provider<com.solnonia.vtlib.util.AccountPropertyReader> accountPropertyReaderProvider;

  private final javax.inject.Provider<com.solnonia.vtlib.util.AppUtils> appUtilsProvider;

  private final javax.inject.Provider<com.solnonia.vtlib.util.UserUtils> userUtilsProvider;

  private final javax.inject.Provider<com.solnonia.vtlib.api.WorkOrderRequest> workOrderRequestProvider;

  /**
   * The name repeats Provider because the dependency type itself is named WorkOrderProvider.
   */
  private final javax.inject.Provider<com.solnonia.vtlib.provider.dao.WorkOrderProvider> workOrderProviderProvider;

  private final javax.inject.Provider<com.solnonia.vtlib.provider.dao.JobSiteMapper> jobSiteMapperProvider;

  private final javax.inject.Provider<com.solnonia.vtlib.provider.dao.RequestMetricMapper> requestMetricMapperProvider;

  /**
   * The class implements the raw Factory type, so this returns Object and callers must cast.
   * provide() gives the same result with its real type.
   */
  @Override
  public Object get() {
    return provide();
  }

  /**
   * The constructor keeps the same parameter order as create() and provideWorkOrderSync, so the
   * three can be checked against each other line by line.
   */
  public WorkOrderSyncFactory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<com.solnonia.vtlib.app.UserSessionManager> userSessionManagerProvider,
      javax.inject.Provider<com.solnonia.vtlib.authentication.account.AccountHelper> accountHelperProvider,
      javax.inject.Provider<com.solnonia.vtlib.util.AccountPropertyReader> accountPropertyReaderProvider,
      javax.inject.Provider<com.solnonia.vtlib.util.AppUtils> appUtilsProvider,
      javax.inject.Provider<com.solnonia.vtlib.util.UserUtils> userUtilsProvider,
      javax.inject.Provider<com.solnonia.vtlib.api.WorkOrderRequest> workOrderRequestProvider,
      javax.inject.Provider<com.solnonia.vtlib.provider.dao.WorkOrderProvider> workOrderProviderProvider,
      javax.inject.Provider<com.solnonia.vtlib.provider.dao.JobSiteMapper> jobSiteMapperProvider,
      javax.inject.Provider<com.solnonia.vtlib.provider.dao.RequestMetricMapper> requestMetricMapperProvider) {
    // These are plain assignments. No provider is called during construction, so a provider that
    // is not yet able to supply a value causes no failure until provide().
    this.contextProvider = contextProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.accountHelperProvider = accountHelperProvider;
    this.accountPropertyReaderProvider = accountPropertyReaderProvider;
    this.appUtilsProvider = appUtilsProvider;
    this.userUtilsProvider = userUtilsProvider;
    this.workOrderRequestProvider = workOrderRequestProvider;
    this.workOrderProviderProvider = workOrderProviderProvider;
    this.jobSiteMapperProvider = jobSiteMapperProvider;
    this.requestMetricMapperProvider = requestMetricMapperProvider;
  }

  /**
   * The providers are resolved left to right in argument order. If a provider throws, no later
   * provider is called and no WorkOrderSync is built.
   */
  public com.solnonia.vtlib.sync.WorkOrderSync provide() {
    // Nothing is cached, so two calls run ProvidersModule.provideWorkOrderSync twice, each time
    // with arguments freshly resolved from the ten providers. Whether the same instances come back
    // depends on how those providers are scoped.
    return provideWorkOrderSync(contextProvider.get(), userSessionManagerProvider.get(), accountHelperProvider.get(), accountPropertyReaderProvider.get(), appUtilsProvider.get(), userUtilsProvider.get(), workOrderRequestProvider.get(), workOrderProviderProvider.get(), jobSiteMapperProvider.get(), requestMetricMapperProvider.get());
  }

  /**
   * Static creation hook. It only wraps the given providers and resolves none of them, so it is
   * cheap and has no side effects.
   */
  public static WorkOrderSyncFactory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<com.solnonia.vtlib.app.UserSessionManager> userSessionManagerProvider,
      javax.inject.Provider<com.solnonia.vtlib.authentication.account.AccountHelper> accountHelperProvider,
      javax.inject.Provider<com.solnonia.vtlib.util.AccountPropertyReader> accountPropertyReaderProvider,
      javax.inject.Provider<com.solnonia.vtlib.util.AppUtils> appUtilsProvider,
      javax.inject.Provider<com.solnonia.vtlib.util.UserUtils> userUtilsProvider,
      javax.inject.Provider<com.solnonia.vtlib.api.WorkOrderRequest> workOrderRequestProvider,
      javax.inject.Provider<com.solnonia.vtlib.provider.dao.WorkOrderProvider> workOrderProviderProvider,
      javax.inject.Provider<com.solnonia.vtlib.provider.dao.JobSiteMapper> jobSiteMapperProvider,
      javax.inject.Provider<com.solnonia.vtlib.provider.dao.RequestMetricMapper> requestMetricMapperProvider) {
    // Returns a new factory on every call. Two factories built from the same providers behave
    // alike, because neither holds state beyond those providers.
    return new WorkOrderSyncFactory(contextProvider, userSessionManagerProvider, accountHelperProvider, accountPropertyReaderProvider, appUtilsProvider, userUtilsProvider, workOrderRequestProvider, workOrderProviderProvider, jobSiteMapperProvider, requestMetricMapperProvider);
  }

  /**
   * Static entry point that takes already resolved dependencies and delegates to
   * ProvidersModule.provideWorkOrderSync. The argument order must match that method's parameter list
   * exactly. Several of these parameters have distinct types, so a reordering would fail to
   * compile rather than bind wrongly.
   */
  public static com.solnonia.vtlib.sync.WorkOrderSync provideWorkOrderSync(Context context,
      com.solnonia.vtlib.app.UserSessionManager userSessionManager,
      com.solnonia.vtlib.authentication.account.AccountHelper accountHelper,
      com.solnonia.vtlib.util.AccountPropertyReader accountPropertyReader,
      com.solnonia.vtlib.util.AppUtils appUtils, com.solnonia.vtlib.util.UserUtils userUtils,
      com.solnonia.vtlib.api.WorkOrderRequest workOrderRequest,
      com.solnonia.vtlib.provider.dao.WorkOrderProvider workOrderProvider,
      com.solnonia.vtlib.provider.dao.JobSiteMapper jobSiteMapper,
      com.solnonia.vtlib.provider.dao.RequestMetricMapper requestMetricMapper) {
    // A null result becomes a NullPointerException carrying this message, so a WorkOrderSync
    // obtained here is never null.
    return Preconditions.checkNotNull(ProvidersModule.provideWorkOrderSync(context, userSessionManager, accountHelper, accountPropertyReader, appUtils, userUtils, workOrderRequest, workOrderProvider, jobSiteMapper, requestMetricMapper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
