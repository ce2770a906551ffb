/*
 * Callback contract that takes a driver history and returns one, and separately accepts an event
 * time.
 */
package com.solnonia.vtlib.driverhistory;

import com.solnonia.hos.model.IDriverHistory;

import org.joda.time.DateTime;

public interface DriverHistoryListener {

    IDriverHistory updateDriverHistory(IDriverHistory driverHistory);
    void setEventTime(DateTime time);

}
