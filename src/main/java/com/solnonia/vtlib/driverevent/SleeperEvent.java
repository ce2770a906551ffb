/*
 * Driver event for a sleeper-berth status: it reports EventType.Sleeper and adds the note from the
 * constructor to the history builder.
 */
package com.solnonia.vtlib.driverevent;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/**
 * Not declared final, unlike the other status events in this package, so it can be subclassed.
 */
public class SleeperEvent extends DriverEvent {

    private final String note;

    public SleeperEvent(IUserSession userSession, VbusData vbusData, String note, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.note = note;
    }

    @Override
    public EventType getEventType()
    {
        return EventType.Sleeper;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        DriverHistory.Builder createDriverHistoryBuilder = super.createDriverHistoryBuilder(eventType);
        // The base builder supplies the common fields, and only the note is added here.
        return createDriverHistoryBuilder.note(this.note);
    }
}
