/*
 * Wraps an interruption under ErrorCode.InterruptedError, keeping the message and the original
 * cause.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class VtInterruptedException extends SolnoNiaException {
    public VtInterruptedException(String message, Throwable cause) {
        super(ErrorCode.InterruptedError, message, cause);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
