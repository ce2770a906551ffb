/*
 * Produces a VbusStateHandler on request. The constructor and create() only store eight providers,
 * and every get() pulls one value from each, in parameter order, and forwards them unchanged to
 * the module method. Nothing is cached between calls, so each get() calls AppModule again, and
 * whether the handler or any dependency is shared depends on the providers passed in. The static
 * provideVbusStateHandler lets a caller that already holds the values skip the providers.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.geospatial.StateBoundariesUtil;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.VbusStateHandler;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for VbusStateHandler, built by AppModule.provideVbusStateHandler from eight dependencies.
 */
public final class UtilitiesFactory implements Factory<VbusStateHandler> {
  private final Provider<Context> contextProvider;

  /**
   * appComponentProvider yields the UserSessionManager; the field names throughout follow the
   * parameter names of provideVbusStateHandler rather than the types they hold.
   */
  private final Provider<UserSessionManager> appComponentProvider;

  private final Provider<AccountPropertyReader> utilConfigProvider;

  private final Provider<DriverDailyManager> userProvider;

  private final Provider<DriverStatusSender> serviceProvider;

  private final Provider<EventFactory> loggerProvider;

  private final Provider<StateBoundariesUtil> dataProvider;

  private final Provider<SyncHelper> eventProvider;

  public UtilitiesFactory(Provider<Context> contextProvider,
      Provider<UserSessionManager> appComponentProvider,
      Provider<AccountPropertyReader> utilConfigProvider,
      Provider<DriverDailyManager> userProvider,
      Provider<DriverStatusSender> serviceProvider, Provider<EventFactory> loggerProvider,
      Provider<StateBoundariesUtil> dataProvider, Provider<SyncHelper> eventProvider) {
    this.contextProvider = contextProvider;
    this.appComponentProvider = appComponentProvider;
    this.utilConfigProvider = utilConfigProvider;
    this.userProvider = userProvider;
    this.serviceProvider = serviceProvider;
    this.loggerProvider = loggerProvider;
    this.dataProvider = dataProvider;
    this.eventProvider = eventProvider;
  }

  @Override
  public VbusStateHandler get() {
    // All eight providers are called before the module method, left to right from Context to
    // SyncHelper; an exception from any provider ends the call with no handler built.
    return provideVbusStateHandler(contextProvider.get(), appComponentProvider.get(), utilConfigProvider.get(), userProvider.get(), serviceProvider.get(), loggerProvider.get(), dataProvider.get(), eventProvider.get());
  }

  public static UtilitiesFactory create(Provider<Context> contextProvider,
      Provider<UserSessionManager> appComponentProvider,
      Provider<AccountPropertyReader> utilConfigProvider,
      Provider<DriverDailyManager> userProvider,
      Provider<DriverStatusSender> serviceProvider, Provider<EventFactory> loggerProvider,
      Provider<StateBoundariesUtil> dataProvider, Provider<SyncHelper> eventProvider) {
    // create() returns a new factory each time, so two calls with the same providers give two
    // separate factories that behave the same.
    return new UtilitiesFactory(contextProvider, appComponentProvider, utilConfigProvider, userProvider, serviceProvider, loggerProvider, dataProvider, eventProvider);
  }

  /**
   * Argument order must match AppModule.provideVbusStateHandler exactly. Several parameters share no type,
   * so a swap would fail to compile, but the names here do not match the types.
   */
  public static VbusStateHandler provideVbusStateHandler(Context context,
      UserSessionManager appComponent, AccountPropertyReader utilConfig, DriverDailyManager user,
      DriverStatusSender service, EventFactory logger, StateBoundariesUtil data, SyncHelper event) {
    // A null result from AppModule throws NullPointerException with the message below rather than
    // passing null back to the injector.
    return Preconditions.checkNotNull(AppModule.provideVbusStateHandler(context, appComponent, utilConfig, user, service, logger, data, event), "Cannot return null from a non-@Nullable @Provides method");
  }
}
