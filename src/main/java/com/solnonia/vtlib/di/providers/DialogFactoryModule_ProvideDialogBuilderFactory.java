/*
 * Supplies a StartBreakContract.StartBreakPresenter to Dagger by resolving a Context, a
 * UserSessionManager and an EventFactory and passing them to
 * DialogFactoryModule.provideDialogBuilder. get() reads the Providers on each call, so each call
 * runs provideDialogBuilder again and picks up the session that is in the foreground at that time.
 * proxyProvide rejects a null result with a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.drivertraq.dialogs.startbreak.StartBreakContract;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.driverhistory.EventFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DialogFactoryModule_ProvideDialogBuilderFactory
    implements Factory<StartBreakContract.StartBreakPresenter> {
  /**
   * Providers are read only inside get(). Nothing, including the session, is cached in this
   * factory.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserSessionManager> appProvider;

  private final Provider<EventFactory> dialogListenerProvider;

  public DialogFactoryModule_ProvideDialogBuilderFactory(
      Provider<Context> contextProvider,
      Provider<UserSessionManager> appProvider,
      Provider<EventFactory> dialogListenerProvider) {
    this.contextProvider = contextProvider;
    this.appProvider = appProvider;
    this.dialogListenerProvider = dialogListenerProvider;
  }

  @Override
  public StartBreakContract.StartBreakPresenter get() {
    // Arguments are evaluated left to right, so the providers are queried in field order, matching
    // proxyProvide's parameters.
    return proxyProvide(contextProvider.get(), appProvider.get(), dialogListenerProvider.get());
  }

  public static DialogFactoryModule_ProvideDialogBuilderFactory create(
      Provider<Context> contextProvider,
      Provider<UserSessionManager> appProvider,
      Provider<EventFactory> dialogListenerProvider) {
    return new DialogFactoryModule_ProvideDialogBuilderFactory(
        contextProvider, appProvider, dialogListenerProvider);
  }

  public static StartBreakContract.StartBreakPresenter proxyProvide(
      Context context, UserSessionManager app, EventFactory dialogListener) {
    // provideDialogBuilder always returns a new StartBreakPresenterImpl, so this non-null check
    // passes whenever that method returns normally.
    return Preconditions.checkNotNull(
        DialogFactoryModule.provideDialogBuilder(context, app, dialogListener),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
