/*
 * Carries an HOS integration request through the DriverEvent machinery. The constructor hands the
 * session, vehicle bus data and event time to the base class and keeps the event type, edit reason
 * code, note and location. The base class later reads these back through getEventType and
 * createDriverHistoryBuilder when the driver history record is built.
 */
package com.solnonia.hos_integration.events;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.driverevent.DriverEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

/**
 * Driver event built from an HOS integration request; adds the edit reason code,
 * the note and the location to the driver history it creates.
 */
public final class HosIntegrationEvent extends DriverEvent {

    private final String editReasonCode;
    private final String note;
    private final EventType eventType;
    private final String location;

    @Override
    protected EventType getEventType() {
        return eventType;
    }

    /**
     * All arguments except location are null-checked after the super call; location may be null
     * and is passed to the history builder as is.
     */
    public HosIntegrationEvent(String editReasonCode, String note, DateTime eventTime, EventType eventType, String location,
                               IUserSession userSession, VbusData vbusData) {
        super(userSession,vbusData,eventTime);

        Intrinsics.checkParameterIsNotNull(editReasonCode, "editReasonCode");
        Intrinsics.checkParameterIsNotNull(note, "note");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");

        this.editReasonCode = editReasonCode;
        this.note = note;
        this.eventType = eventType;
        this.location = location;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        // Adds the request's fields to the builder from the base class; the event time is read
        // back from the base class, where the constructor stored it.
        return super.createDriverHistoryBuilder(eventType)
                .withEditReason(editReasonCode)
                .withEventTime(getEventTime())
                .withLocation(location)
                .withNote(note);
    }
}
