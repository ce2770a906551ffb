/*
 * Automatic transition whose event type is always Driving; every other record field comes from the
 * base class builder.
 */
package com.solnonia.vtlib.automatictransition;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/**
 * Records an automatic transition to Driving.
 */
public final class DrivingTransition extends AutomaticTransition {

    public DrivingTransition(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    public EventType getEventType() {
        return EventType.Driving;
    }
}
