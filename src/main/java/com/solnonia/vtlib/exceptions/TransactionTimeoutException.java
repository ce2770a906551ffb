/*
 * Wraps a server transaction timeout message under ErrorCode.TransactionTimeout, with no cause
 * attached.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class TransactionTimeoutException extends SolnoNiaException {
    public TransactionTimeoutException(String message) {
        super(ErrorCode.TransactionTimeout, message);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
