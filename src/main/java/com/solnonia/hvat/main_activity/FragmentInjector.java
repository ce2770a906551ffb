/*
 * Static setters that place a NotificationManager and a ViewModelProvider.Factory straight into a
 * SplashFragment's fields, for use by injection code; those fields must be reachable from this
 * package.
 */
package com.solnonia.hvat.main_activity;

import android.app.NotificationManager;

import androidx.lifecycle.ViewModelProvider;

import org.jetbrains.annotations.NotNull;

public final class FragmentInjector {
    public static final void injectNotificationManager(@NotNull final SplashFragment fragment,
                                                       @NotNull final NotificationManager value) {
        fragment.notificationManager = value;
    }

    public static final void injectViewModelFactory(@NotNull final SplashFragment fragment,
                                                    @NotNull final ViewModelProvider.Factory value) {
        fragment.viewModelFactory = value;
    }
}
