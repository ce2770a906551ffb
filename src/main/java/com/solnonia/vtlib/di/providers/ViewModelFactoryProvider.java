/*
 * Supplies an androidx.lifecycle.ViewModel built from a Context, a DriverDailyManager, a
 * SyncHelper and a UserSessionManager. get() resolves the four Providers in that order and passes
 * them to provideViewModelFactory. That method delegates to AppModule.provideDialogViewModel and
 * null-checks the result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.DriverDailyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViewModelFactoryProvider implements Factory {

    /**
     * Fields are read once per get() in declaration order, which is also the parameter order of
     * provideViewModelFactory.
     */
    private final Provider<Context> contextProvider;
    private final Provider<DriverDailyManager> deviceInfoProvider;
    private final Provider<SyncHelper> eventBusProvider;
    private final Provider<UserSessionManager> appProvider;

    public ViewModelFactoryProvider(
            Provider<Context> contextProvider,
            Provider<DriverDailyManager> deviceInfoProvider,
            Provider<SyncHelper> eventBusProvider,
            Provider<UserSessionManager> appProvider) {
        this.contextProvider = contextProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.eventBusProvider = eventBusProvider;
        this.appProvider = appProvider;
    }

    @Override
    public androidx.lifecycle.ViewModel get() {
        // The declared return type is the ViewModel base class, so callers that need the concrete
        // type must cast.
        return provideViewModelFactory(
                contextProvider.get(),
                deviceInfoProvider.get(),
                eventBusProvider.get(),
                appProvider.get());
    }

    public static ViewModelFactoryProvider create(
            Provider<Context> contextProvider,
            Provider<DriverDailyManager> deviceInfoProvider,
            Provider<SyncHelper> eventBusProvider,
            Provider<UserSessionManager> appProvider) {
        return new ViewModelFactoryProvider(contextProvider, deviceInfoProvider, eventBusProvider, appProvider);
    }

    public static androidx.lifecycle.ViewModel provideViewModelFactory(
            Context context,
            DriverDailyManager deviceInfo,
            SyncHelper eventBus,
            UserSessionManager app) {
        // The static method and the AppModule method it calls have different names
        // (provideViewModelFactory against provideDialogViewModel). Follow the latter to find
        // where the ViewModel is built.
        return Preconditions.checkNotNull(AppModule.provideDialogViewModel(context, deviceInfo, eventBus, app), "Cannot return null from a non-@Nullable @Provides method");
    }

}
