/*
 * Produces the DVIR history screen's DateSelectionListener, which DvirModule builds as a new
 * DvirHistoryPresenter. Seven providers are stored at construction and read on each get or
 * provide. The resolved values then pass through provideDateSelectionListener to DvirModule, and a
 * null result becomes a NullPointerException. Nothing is cached, so every call yields a separate
 * presenter.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.drivertraq.dvir.DvirHistoryContract.DateSelectionListener;
import com.solnonia.drivertraq.dvir.DvirHistoryContract.DvirView;
import com.solnonia.vtlib.api.DvirFormHistoryApi;
import com.solnonia.vtlib.scheduler.SchedulerProvider;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.NetworkStatusChecker;
import com.solnonia.vtlib.util.UserUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DvirFactory implements Factory {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<DvirView> viewProvider;

  private final javax.inject.Provider<DvirFormHistoryApi> apiProvider;

  private final javax.inject.Provider<AssetManager> assetManagerProvider;

  private final javax.inject.Provider<NetworkStatusChecker> networkStatusCheckerProvider;

  /**
   * Named schedulerProvider although it is a javax.inject.Provider of SchedulerProvider; provide
   * calls get on it to obtain the SchedulerProvider itself.
   */
  private final javax.inject.Provider<SchedulerProvider> schedulerProvider;

  private final javax.inject.Provider<UserUtils> userUtilsProvider;

  @Override
  public Object get() {
    return provide();
  }

  /**
   * The providers are only stored here and none is queried until provide runs, so construction
   * does not need the Context or view to exist yet.
   */
  public DvirFactory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<DvirView> viewProvider,
      javax.inject.Provider<DvirFormHistoryApi> apiProvider,
      javax.inject.Provider<AssetManager> assetManagerProvider,
      javax.inject.Provider<NetworkStatusChecker> networkStatusCheckerProvider,
      javax.inject.Provider<SchedulerProvider> schedulerProvider,
      javax.inject.Provider<UserUtils> userUtilsProvider) {
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
    this.apiProvider = apiProvider;
    this.assetManagerProvider = assetManagerProvider;
    this.networkStatusCheckerProvider = networkStatusCheckerProvider;
    this.schedulerProvider = schedulerProvider;
    this.userUtilsProvider = userUtilsProvider;
  }

  public DateSelectionListener provide() {
    // A provider that hands out new objects gives each presenter fresh dependencies, while a
    // provider that returns one shared instance makes presenters share it.
    return provideDateSelectionListener(contextProvider.get(), viewProvider.get(), apiProvider.get(), assetManagerProvider.get(), networkStatusCheckerProvider.get(), schedulerProvider.get(), userUtilsProvider.get());
  }

  public static DvirFactory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<DvirView> viewProvider,
      javax.inject.Provider<DvirFormHistoryApi> apiProvider,
      javax.inject.Provider<AssetManager> assetManagerProvider,
      javax.inject.Provider<NetworkStatusChecker> networkStatusCheckerProvider,
      javax.inject.Provider<SchedulerProvider> schedulerProvider,
      javax.inject.Provider<UserUtils> userUtilsProvider) {
    return new DvirFactory(contextProvider, viewProvider, apiProvider, assetManagerProvider, networkStatusCheckerProvider, schedulerProvider, userUtilsProvider);
  }

  /**
   * Returns the presenter typed only as DateSelectionListener, so code that receives it through
   * this factory sees just that interface.
   */
  public static DateSelectionListener provideDateSelectionListener(Context context,
      DvirView view,
      DvirFormHistoryApi api,
      AssetManager assetManager,
      NetworkStatusChecker networkStatusChecker,
      SchedulerProvider schedulerProvider,
      UserUtils userUtils) {
    return Preconditions.checkNotNull(DvirModule.provideDvirHistoryPresenter(context, view, api, assetManager, networkStatusChecker, schedulerProvider, userUtils), "Cannot return null from a non-@Nullable @Provides method");
  }
}
