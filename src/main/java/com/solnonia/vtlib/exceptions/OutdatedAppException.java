/*
 * Reports an outdated app under ErrorCode.OutdatedAppException, carrying the boolean forceUpdate
 * given at construction, which is readable through getForceUpdate.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class OutdatedAppException extends SolnoNiaException {
    private final boolean forceUpdate;

    public final boolean getForceUpdate() {
        return forceUpdate;
    }

    public OutdatedAppException(String message, boolean forceUpdate) {
        super(ErrorCode.OutdatedAppException, message);
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.forceUpdate = forceUpdate;
    }
}
