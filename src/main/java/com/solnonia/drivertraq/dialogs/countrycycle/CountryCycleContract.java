/*
 * Pairs a view that shows the country and its cycle choices or closes itself with a presenter that
 * loads the stored selection into it, reacts to country changes, saves and cancels.
 */
package com.solnonia.drivertraq.dialogs.countrycycle;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;

public interface CountryCycleContract {

    interface View {
        void showCycles(Cycle cycleUsa, Cycle cycleCan);
        void showCanada();
        void showUsa();
        void cancelDialog();
    }

    interface Presenter {
        void attachView(View view);
        void onCountryChanged(Country country);
        void saveSelection(Country country, Cycle cycle);
        void onCancel();
    }
}
