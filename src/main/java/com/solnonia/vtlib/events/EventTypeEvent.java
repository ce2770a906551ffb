/*
 * Holds one event type privately, with no accessor and identity-based equality.
 */
package com.solnonia.vtlib.events;

import com.solnonia.hos.model.impl.EventType;

public final class EventTypeEvent {
    private final EventType eventType;

    public EventTypeEvent(EventType eventType) {
        this.eventType = eventType;
    }
}
