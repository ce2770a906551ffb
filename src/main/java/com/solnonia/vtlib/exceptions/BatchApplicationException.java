/*
 * Signals a failed batch application under ErrorCode.BatchApplicationError, with a required
 * message and an optional cause.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class BatchApplicationException extends SolnoNiaException {
    public BatchApplicationException(String message, Throwable cause) {
        super(ErrorCode.BatchApplicationError, message, cause);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
