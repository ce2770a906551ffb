/*
 * Wraps a server data-access failure message under ErrorCode.DataAccessError, with no cause
 * attached.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class DataAccessException extends SolnoNiaException {
    public DataAccessException(String message) {
        super(ErrorCode.DataAccessError, message);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
