/*
 * Tests whether an EventType carries type code 6, the only value isPowerOnOrOff accepts; a null
 * argument throws.
 */
package com.solnonia.vtlib.util.extensions;

import com.solnonia.hos.model.impl.EventType;

import kotlin.jvm.internal.Intrinsics;

public final class EventTypeExtensionsKt {
    public static final boolean isPowerOnOrOff(EventType isPowerOnOrOffEvents) {
        Intrinsics.checkParameterIsNotNull(isPowerOnOrOffEvents, "$this$isPowerOnOrOffEvents");
        return isPowerOnOrOffEvents.getType() == 6;
    }
}
