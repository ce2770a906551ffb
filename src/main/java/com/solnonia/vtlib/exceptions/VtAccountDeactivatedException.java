/*
 * Signals a deactivated account under ErrorCode.AccountDeactivated, with a message that defaults
 * to empty text.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VtAccountDeactivatedException extends SolnoNiaException {
    public VtAccountDeactivatedException(String message) {
        super(ErrorCode.AccountDeactivated, message);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }

    /**
     * Default-argument bridge: when bit 0 of mask is set, the message becomes empty text, so the
     * no-argument constructor ends with an empty message.
     */
    public VtAccountDeactivatedException(String message, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : message);
    }

    public VtAccountDeactivatedException() {
        this(null, 1, null);
    }
}
