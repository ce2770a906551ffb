package com.solnonia.vtlib.util.extensions;

import com.solnonia.hos.model.impl.EventType;

import kotlin.f.b.l;

public final class EventTypeExtensionsKt {
    public static final boolean isPowerOnOrOff(EventType isPowerOnOrOffEvents) {
        l.b(isPowerOnOrOffEvents, "$this$isPowerOnOrOffEvents");
        return isPowerOnOrOffEvents.getType() == 6;
    }
}
