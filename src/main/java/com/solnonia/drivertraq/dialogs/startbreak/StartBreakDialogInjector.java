/*
 * Sets a start-break presenter directly into a StartBreakDialog's field, replacing any previous
 * one.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

public final class StartBreakDialogInjector {
    public static void injectPresenter(StartBreakDialog instance, StartBreakContract.StartBreakPresenter startBreakPresenter) {
        instance.startBreakPresenter = startBreakPresenter;
    }
}
