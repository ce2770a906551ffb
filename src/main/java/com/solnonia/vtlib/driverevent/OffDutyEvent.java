/*
 * Driver event that records OffDuty with a caller-supplied note; the shorter constructor uses an
 * empty note. Unlike the other event classes here, it is not final.
 */
package com.solnonia.vtlib.driverevent;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/**
 * An OffDutyEvent records an OffDuty event with an optional note.
 */
public class OffDutyEvent extends DriverEvent {

    private final String note;

    public OffDutyEvent(IUserSession userSession, VbusData vbusData, String note, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.note = note;
    }

    public OffDutyEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        // Delegates with "" so this constructor never leaves the note null.
        this(userSession, vbusData, "", eventTime);
    }

    @Override
    public EventType getEventType() {
        return EventType.OffDuty;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // A null note passed to the longer constructor reaches the builder unchanged.
        return super.createDriverHistoryBuilder(eventType).withNote(note);
    }
}
