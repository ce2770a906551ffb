/*
 * Signals an access-denied failure by tagging the exception with ErrorCode.AccessDenied and
 * keeping the given message and cause.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class AccessDeniedException extends SolnoNiaException {
    public AccessDeniedException(String message, Throwable cause) {
        super(ErrorCode.AccessDenied, message, cause);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
