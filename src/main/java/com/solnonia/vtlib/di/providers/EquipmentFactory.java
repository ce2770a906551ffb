/*
 * Creates the equipment management presenter. Six providers are stored at construction. Each get
 * or provide reads all six and passes the values through provideEquipmentPresenter to
 * EquipmentModule, which wraps them in a new EquipmentPresenterImpl. The module receives the
 * UserSessionManager rather than a session and resolves the foreground session itself, so the
 * session is read at the moment the presenter is made. A null presenter from the module raises
 * NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.ContentResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EquipmentFactory implements Factory {
  private final javax.inject.Provider<com.solnonia.drivertraq.equipment.manage.EquipmentContract.EquipmentView> viewProvider;

  /**
   * Supplies the manager from which EquipmentModule takes the foreground session; the presenter is
   * given that session, not this manager.
   */
  private final javax.inject.Provider<com.solnonia.vtlib.app.UserSessionManager> userSessionManagerProvider;

  private final javax.inject.Provider<ContentResolver> contentResolverProvider;

  private final javax.inject.Provider<com.solnonia.vtlib.util.AssetManager> assetManagerProvider;

  /**
   * A provider of SchedulerProvider despite its name; provide calls get on it to obtain the
   * scheduler object that is passed on.
   */
  private final javax.inject.Provider<com.solnonia.vtlib.scheduler.SchedulerProvider> schedulerProvider;

  private final javax.inject.Provider<com.solnonia.vtlib.sync.syncadapter.SyncHelper> syncHelperProvider;

  @Override
  public Object get() {
    return provide();
  }

  /**
   * Only stores the providers; no dependency is resolved until provide is called.
   */
  public EquipmentFactory(javax.inject.Provider<com.solnonia.drivertraq.equipment.manage.EquipmentContract.EquipmentView> viewProvider,
      javax.inject.Provider<com.solnonia.vtlib.app.UserSessionManager> userSessionManagerProvider,
      javax.inject.Provider<ContentResolver> contentResolverProvider,
      javax.inject.Provider<com.solnonia.vtlib.util.AssetManager> assetManagerProvider,
      javax.inject.Provider<com.solnonia.vtlib.scheduler.SchedulerProvider> schedulerProvider,
      javax.inject.Provider<com.solnonia.vtlib.sync.syncadapter.SyncHelper> syncHelperProvider) {
    this.viewProvider = viewProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.contentResolverProvider = contentResolverProvider;
    this.assetManagerProvider = assetManagerProvider;
    this.schedulerProvider = schedulerProvider;
    this.syncHelperProvider = syncHelperProvider;
  }

  /**
   * Arguments follow provideEquipmentPresenter's parameter order, which differs from the order
   * EquipmentPresenterImpl's constructor takes; EquipmentModule does the reordering.
   */
  public com.solnonia.drivertraq.equipment.manage.EquipmentContract.EquipmentPresenter provide() {
    return provideEquipmentPresenter(viewProvider.get(), userSessionManagerProvider.get(), contentResolverProvider.get(), assetManagerProvider.get(), schedulerProvider.get(), syncHelperProvider.get());
  }

  public static EquipmentFactory create(javax.inject.Provider<com.solnonia.drivertraq.equipment.manage.EquipmentContract.EquipmentView> viewProvider,
      javax.inject.Provider<com.solnonia.vtlib.app.UserSessionManager> userSessionManagerProvider,
      javax.inject.Provider<ContentResolver> contentResolverProvider,
      javax.inject.Provider<com.solnonia.vtlib.util.AssetManager> assetManagerProvider,
      javax.inject.Provider<com.solnonia.vtlib.scheduler.SchedulerProvider> schedulerProvider,
      javax.inject.Provider<com.solnonia.vtlib.sync.syncadapter.SyncHelper> syncHelperProvider) {
    return new EquipmentFactory(viewProvider, userSessionManagerProvider, contentResolverProvider, assetManagerProvider, schedulerProvider, syncHelperProvider);
  }

  /**
   * Static, so a caller holding dependencies it has already resolved can build a presenter without
   * creating a factory or any providers.
   */
  public static com.solnonia.drivertraq.equipment.manage.EquipmentContract.EquipmentPresenter provideEquipmentPresenter(
      com.solnonia.drivertraq.equipment.manage.EquipmentContract.EquipmentView view,
      com.solnonia.vtlib.app.UserSessionManager userSessionManager, ContentResolver resolver,
      com.solnonia.vtlib.util.AssetManager assetManager,
      com.solnonia.vtlib.scheduler.SchedulerProvider schedulerProvider,
      com.solnonia.vtlib.sync.syncadapter.SyncHelper syncHelper) {
    return Preconditions.checkNotNull(EquipmentModule.provideEquipmentPresenter(view, userSessionManager, resolver, assetManager, schedulerProvider, syncHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
