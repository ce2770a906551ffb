/*
 * Assigns DriverLogFormDialogFragment's ViewModel factory field, which onAttach reads right after
 * injection.
 */
package com.solnonia.drivertraq.dialogs;

import androidx.lifecycle.ViewModelProvider;

public final class LogFormMembersInjector {
    public static void injectViewModelFactory(DriverLogFormDialogFragment instance, ViewModelProvider.Factory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
