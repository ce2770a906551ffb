/*
 * Records one check-in and check-out against a work order, identified by its id, together with the
 * user's email. Both times start at millis 0, as in WorkOrder, and userEmail stays null until it
 * is set.
 */
package com.solnonia.vtlib.model.impl;

import java.io.Serializable;

import org.joda.time.DateTime;

public final class WorkOrderCheckInOut extends Model implements Serializable {
    /**
     * The default of millis 0 keeps both getters non-null before any setter runs.
     */
    private DateTime checkInTime = new DateTime(0);
    private DateTime checkOutTime = new DateTime(0);
    private String userEmail;
    private long workOrderId;

    public final DateTime getCheckInTime() {
        return this.checkInTime;
    }

    public final void setCheckInTime(DateTime dateTime) {
        this.checkInTime = dateTime;
    }

    public final DateTime getCheckOutTime() {
        return this.checkOutTime;
    }

    public final void setCheckOutTime(DateTime dateTime) {
        this.checkOutTime = dateTime;
    }

    public final void setWorkOrderId(long j) {
        this.workOrderId = j;
    }

    public final long getWorkOrderId() {
        return this.workOrderId;
    }

    public final void setUserEmail(String str) {
        this.userEmail = str;
    }

    public final String getUserEmail() {
        return this.userEmail;
    }
}
