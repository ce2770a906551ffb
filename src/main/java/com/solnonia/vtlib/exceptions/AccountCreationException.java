/*
 * Signals a failed account creation under ErrorCode.AccountCreationError, with a required message
 * and an optional cause.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class AccountCreationException extends SolnoNiaException {
    public AccountCreationException(String message, Throwable cause) {
        super(ErrorCode.AccountCreationError, message, cause);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
