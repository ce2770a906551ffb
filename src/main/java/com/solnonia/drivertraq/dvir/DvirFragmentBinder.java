/*
 * Sets a DvirHistoryFragment's presenter field directly to the given date selection listener.
 */
package com.solnonia.drivertraq.dvir;

public final class DvirFragmentBinder {
    public static void setDateListener(DvirHistoryFragment fragment, DvirHistoryContract.DateSelectionListener listener) {
        fragment.presenter = listener;
    }
}
