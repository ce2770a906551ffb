package com.solnonia.drivertraq.dialogs;

import com.solnonia.hos.model.impl.EventType;

/**
 * Maps each EventType ordinal to a case number for switching on the enum. Event types not listed
 * map to 0, the default branch.
 */
public final class EventTypeOrdinalMap {
    // Case number for each event type, indexed by ordinal
    public static final int[] SWITCH_MAP = new int[EventType.values().length];

    static {
        SWITCH_MAP[EventType.OffDuty.ordinal()] = 1;
        SWITCH_MAP[EventType.Sleeper.ordinal()] = 2;
        SWITCH_MAP[EventType.WaitingAtSite.ordinal()] = 3;
    }
}
