/*
 * Automatic transition whose event type is always OnDuty; it adds no fields beyond those the base
 * builder sets.
 */
package com.solnonia.vtlib.automatictransition;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/**
 * Records an automatic transition to On-duty.
 */
public final class OnDutyTransition extends AutomaticTransition {

    public OnDutyTransition(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    public EventType getEventType() {
        return EventType.OnDuty;
    }
}
