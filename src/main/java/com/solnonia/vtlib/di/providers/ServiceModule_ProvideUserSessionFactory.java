/*
 * Provides IUserSession values to the injector by resolving a UserSessionManager provider and
 * passing the result to ServiceModule.provideUserSession.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for IUserSession; each get() builds a new value from the current
 * UserSessionManager, with no caching here.
 */
public final class ServiceModule_ProvideUserSessionFactory implements Factory<IUserSession> {
  /**
   * Named appComponentProvider but supplies the UserSessionManager; it is the only dependency.
   */
  private final Provider<UserSessionManager> appComponentProvider;

  public ServiceModule_ProvideUserSessionFactory(Provider<UserSessionManager> appComponentProvider) {
    this.appComponentProvider = appComponentProvider;
  }

  @Override
  public IUserSession get() {
    // Resolves the manager first and then calls the module, so if the provider throws, the module
    // is never reached.
    return provideUserSession(appComponentProvider.get());
  }

  /**
   * Returns a new factory per call; the provider is not called here.
   */
  public static ServiceModule_ProvideUserSessionFactory create(Provider<UserSessionManager> appComponentProvider) {
    return new ServiceModule_ProvideUserSessionFactory(appComponentProvider);
  }

  public static IUserSession provideUserSession(UserSessionManager appComponent) {
    // Throws NullPointerException with this message if ServiceModule returns null, so callers
    // never receive a null session.
    return Preconditions.checkNotNull(ServiceModule.provideUserSession(appComponent), "Cannot return null from a non-@Nullable @Provides method");
  }
}
