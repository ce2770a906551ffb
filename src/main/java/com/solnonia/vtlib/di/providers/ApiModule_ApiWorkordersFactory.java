/*
 * Supplies a WorkOrderRequest to Dagger by resolving seven dependencies and passing them to
 * ApiModule.apiWorkorders. Beyond the shared Context, VtHttpClient and Gson, these are a
 * JobSiteSync, a JobSiteMapper, a WorkOrderMediaDbHelperProvider and a MediaDownloader. get()
 * reads every Provider on each call and forwards the values through proxyProvide, which can also
 * be called directly with resolved objects. In both cases a null from the module method is turned
 * into a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.WorkOrderRequest;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelperProvider;
import com.solnonia.vtlib.sync.JobSiteSync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiModule_ApiWorkordersFactory implements Factory<WorkOrderRequest> {
  /**
   * Providers are stored without null checks and read only in get(). A null one fails on the first
   * call, and no resolved value is cached here.
   */
  private final Provider<Context> contextProvider;

  private final Provider<VtHttpClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  /**
   * Dagger binds each of these Providers by its type argument, not by the field name. For example,
   * timeHelperProvider carries a JobSiteSync and syncStoreProvider a
   * WorkOrderMediaDbHelperProvider.
   */
  private final Provider<JobSiteSync> timeHelperProvider;

  private final Provider<JobSiteMapper> ruleStoreProvider;

  private final Provider<WorkOrderMediaDbHelperProvider> syncStoreProvider;

  private final Provider<MediaDownloader> clockFormatterProvider;

  public ApiModule_ApiWorkordersFactory(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<JobSiteSync> timeHelperProvider,
      Provider<JobSiteMapper> ruleStoreProvider,
      Provider<WorkOrderMediaDbHelperProvider> syncStoreProvider,
      Provider<MediaDownloader> clockFormatterProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.timeHelperProvider = timeHelperProvider;
    this.ruleStoreProvider = ruleStoreProvider;
    this.syncStoreProvider = syncStoreProvider;
    this.clockFormatterProvider = clockFormatterProvider;
  }

  @Override
  public WorkOrderRequest get() {
    // Java evaluates the arguments left to right, so the seven providers are asked in field order
    // on each call. Because proxyProvide's parameters follow the same order, adding or moving a
    // dependency means changing the fields, the constructor, create, this call and proxyProvide
    // together.
    return proxyProvide(
        contextProvider.get(),
        configProvider.get(),
        gsonProvider.get(),
        timeHelperProvider.get(),
        ruleStoreProvider.get(),
        syncStoreProvider.get(),
        clockFormatterProvider.get());
  }

  public static ApiModule_ApiWorkordersFactory create(
      Provider<Context> contextProvider,
      Provider<VtHttpClient> configProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<JobSiteSync> timeHelperProvider,
      Provider<JobSiteMapper> ruleStoreProvider,
      Provider<WorkOrderMediaDbHelperProvider> syncStoreProvider,
      Provider<MediaDownloader> clockFormatterProvider) {
    // Static alternative to the constructor that takes the same seven providers in the same order.
    return new ApiModule_ApiWorkordersFactory(
        contextProvider,
        configProvider,
        gsonProvider,
        timeHelperProvider,
        ruleStoreProvider,
        syncStoreProvider,
        clockFormatterProvider);
  }

  public static WorkOrderRequest proxyProvide(
      Context context,
      VtHttpClient config,
      com.google.gson.Gson gson,
      JobSiteSync timeHelper,
      JobSiteMapper ruleStore,
      WorkOrderMediaDbHelperProvider syncStore,
      MediaDownloader clockFormatter) {
    // checkNotNull throws NullPointerException with this message when ApiModule.apiWorkorders
    // returns null, so get() never returns null.
    return Preconditions.checkNotNull(
        ApiModule.apiWorkorders(
            context, config, gson, timeHelper, ruleStore, syncStore, clockFormatter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
