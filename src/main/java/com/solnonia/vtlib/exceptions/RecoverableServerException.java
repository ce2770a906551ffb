/*
 * Wraps an IOException as a VtIoException tagged RecoverableServerError and stores the integer
 * status code supplied by the caller.
 */
package com.solnonia.vtlib.exceptions;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class RecoverableServerException extends VtIoException {
    private final int statusCode;

    public RecoverableServerException(String message, IOException cause, int statusCode) {
        super(message, cause, ErrorCode.RecoverableServerError);
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.statusCode = statusCode;
    }
}
