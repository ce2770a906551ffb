/*
 * Pairs a start-break presenter with its view. The view hands itself to attachView and forwards
 * the driver's break and alarm choices to startBreak, and it receives calls to set the alarm, list
 * country break options and close.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

import com.solnonia.hos.model.impl.Country;

public interface StartBreakContract {
    interface StartBreakPresenter {
        void attachView(StartBreakView view);

        void startBreak(long breakId, String breakNote, boolean shouldSetAlarm);
        void cancel();
    }

    interface StartBreakView {
        void dismissDialog();

        void showBreakOptions(Country country);

        void uncheckAlarm();

        void checkAlarm();

        void onBreakStarted();
    }

    /** The presenter as the dependency graph names it. */
    interface Presenter extends StartBreakPresenter {
    }
}
