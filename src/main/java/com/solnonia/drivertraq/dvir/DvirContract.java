package com.solnonia.drivertraq.dvir;

import com.solnonia.vtlib.model.IUserSession;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Groups the view callbacks and the date listener used by the DVIR history screen.
 */
public class DvirContract {
    public interface DvirView {
        void onResults(List<DvirRecord> dvirs);
        void onError(String message);
        void onRefresh();
        void onComplete();
    }

    /**
     * Receives the session with each change so the listener keeps no session of its own.
     */
    public interface DateSelectionListener {
        void onDateChanged(IUserSession userSession, DateTime dateTime);
    }

    /** The DVIR history view as the dependency graph names it; DvirHistoryFragment implements it. */
    public interface View extends DvirHistoryContract.DvirView {
    }

    /** The DVIR history presenter as the dependency graph names it. */
    public interface Presenter extends DvirHistoryContract.DateSelectionListener {
    }
}
