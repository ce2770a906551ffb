/*
 * Wraps VbusModule.provideUserSession as a Dagger Factory: get() reads the UserSessionManager from
 * its provider on each call and passes it on, and the static methods allow creating the factory or
 * the session without an instance.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies IUserSession through VbusModule.provideUserSession, which returns the
 * background session.
 */
public final class UserSessionFactory implements Factory<IUserSession> {
  private final Provider<UserSessionManager> userSessionManagerProvider;

  public UserSessionFactory(Provider<UserSessionManager> userSessionManagerProvider) {
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  @Override
  public IUserSession get() {
    return provideUserSession(userSessionManagerProvider.get());
  }

  public static UserSessionFactory create(Provider<UserSessionManager> userSessionManagerProvider) {
    return new UserSessionFactory(userSessionManagerProvider);
  }

  public static IUserSession provideUserSession(UserSessionManager userSessionManager) {
    // A null session from the module throws a NullPointerException with this message instead of
    // reaching callers.
    return Preconditions.checkNotNull(
        VbusModule.provideUserSession(userSessionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
