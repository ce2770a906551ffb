/*
 * Carries any error code that has no dedicated subclass, keeping the server's own code and message
 * so callers can still inspect getCode.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class UnknownServerError extends SolnoNiaException {
    public UnknownServerError(ErrorCode code, String message) {
        super(code, message);
        Intrinsics.checkParameterIsNotNull(code, "code");
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
