/*
 * Driver event for going on duty: getEventType reports OnDuty, and the history builder from the
 * base class gets the note captured at construction added on top of its common fields.
 */
package com.solnonia.vtlib.driverevent;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public final class OnDutyEvent extends DriverEvent {

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        DriverHistory.Builder createDriverHistoryBuilder = super.createDriverHistoryBuilder(eventType);
        // The base builder fills the shared fields first, and only the note is layered on here.
        return createDriverHistoryBuilder.note(this.note);
    }

    private final String note;

    public OnDutyEvent(IUserSession userSession, VbusData vbusData, String note, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.note = note;
    }

    @Override
    public EventType getEventType()
    {
        return EventType.OnDuty;
    }

    public OnDutyEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        // Without a note, an empty string is stored, so this path never hands the builder a null
        // note.
        this(userSession, vbusData, "", eventTime);
    }
}
