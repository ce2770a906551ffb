/*
 * Wraps a server transaction failure message under ErrorCode.TransactionError, with no cause
 * attached.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class TransactionException extends SolnoNiaException {
    public TransactionException(String message) {
        super(ErrorCode.TransactionError, message);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
