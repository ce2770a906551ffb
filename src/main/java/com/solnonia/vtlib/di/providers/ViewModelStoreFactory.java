/*
 * Supplies an androidx.lifecycle.ViewModel from a UserSessionManager alone. get() resolves the
 * Provider and forwards it through provideViewModelStore to AppModule.provideViewLogViewModel,
 * null-checking the result.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.app.UserSessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViewModelStoreFactory implements Factory {

    private final Provider<UserSessionManager> appProvider;

    public ViewModelStoreFactory(Provider<UserSessionManager> appProvider) {
        this.appProvider = appProvider;
    }

    @Override
    public androidx.lifecycle.ViewModel get() {
        return provideViewModelStore(appProvider.get());
    }

    public static ViewModelStoreFactory create(Provider<UserSessionManager> appProvider) {
        return new ViewModelStoreFactory(appProvider);
    }

    /**
     * Callers receive the ViewModel base type; the concrete class is whatever
     * AppModule.provideViewLogViewModel returns.
     */
    public static androidx.lifecycle.ViewModel provideViewModelStore(UserSessionManager app) {
        return Preconditions.checkNotNull(AppModule.provideViewLogViewModel(app), "Cannot return null from a non-@Nullable @Provides method");
    }

}
