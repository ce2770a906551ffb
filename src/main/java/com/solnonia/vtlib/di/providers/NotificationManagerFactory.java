/*
 * Supplies an Android NotificationManager to Dagger by passing the injected Context to
 * AppModule.provideNotificationManager on each get().
 */
package com.solnonia.vtlib.di.providers;

import android.app.NotificationManager;
import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NotificationManagerFactory implements Factory<NotificationManager> {
  private final Provider<Context> contextProvider;

  public NotificationManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationManager get() {
    // The Context is fetched from its provider only at call time, so building the factory does not
    // require the Context to exist yet.
    return provideNotificationManager(contextProvider.get());
  }

  public static NotificationManagerFactory create(Provider<Context> contextProvider) {
    return new NotificationManagerFactory(contextProvider);
  }

  public static NotificationManager provideNotificationManager(Context context) {
    // A null NotificationManager from the module throws NullPointerException here.
    return Preconditions.checkNotNull(AppModule.provideNotificationManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
