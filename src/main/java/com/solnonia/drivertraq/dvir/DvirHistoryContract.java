/*
 * Pairs the DVIR history view's callbacks with the date-selection call that starts a load.
 */
package com.solnonia.drivertraq.dvir;

import com.solnonia.vtlib.model.IUserSession;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Contract of the DVIR history screen: DvirHistoryFragment is the view, DvirHistoryPresenter
 * loads the history when a date is selected.
 */
public interface DvirHistoryContract {
    /**
     * DvirHistoryPresenter calls onComplete after onResults or onError in every case, and calls
     * onRefresh only when a fetch actually starts.
     */
    interface DvirView {
        void onResults(List<DvirFormHistoryVM> results);
        void onError(String message);
        void onRefresh();
        void onComplete();
    }

    interface DateSelectionListener {
        void loadDvirHistory(IUserSession userSession, DateTime dateTime);
    }
}
