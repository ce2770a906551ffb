/*
 * Holds one event type privately, exposing no accessor; equality is by object identity.
 */
package com.solnonia.vtlib.events;

import com.solnonia.hos.model.impl.EventType;

public final class MalfunctionEvent {
    private final EventType malfuncEvent;

    public MalfunctionEvent(EventType malfuncEvent) {
        this.malfuncEvent = malfuncEvent;
    }
}
