/*
 * Assigns the presenter field directly, as an alternative to dependency injection.
 */
package com.solnonia.drivertraq.dialogs.countrycycle;

public final class CountryCycleSelectorInjector {

    public static void setPresenter(CountryCycleSelectorDialog dialog, CountryCycleContract.Presenter presenter) {
        dialog.presenter = presenter;
    }
}
