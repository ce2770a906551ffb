/*
 * Signals a deactivated driver under ErrorCode.DriverDeactivated, with a message that defaults to
 * empty text.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VtDriverDeactivatedException extends SolnoNiaException {
    public VtDriverDeactivatedException(String message) {
        super(ErrorCode.DriverDeactivated, message);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }

    /**
     * Default-argument bridge: when bit 0 of mask is set, the message becomes empty text, so the
     * no-argument constructor ends with an empty message.
     */
    public VtDriverDeactivatedException(String message, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : message);
    }

    public VtDriverDeactivatedException() {
        this(null, 1, null);
    }
}
