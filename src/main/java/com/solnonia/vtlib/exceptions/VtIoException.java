/*
 * Base for I/O failures, passing a message, a cause and an error code up to SolnoNiaException,
 * with IoError as the default code.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class VtIoException extends SolnoNiaException {
    public VtIoException(String message, Exception cause, ErrorCode errorCode) {
        super(errorCode, message, cause);
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(errorCode, "errorCode");
    }

    /**
     * Default-argument bridge: bit value 4 of mask replaces errorCode with ErrorCode.IoError; for
     * example, mask 4 ignores the passed code, while mask 0 keeps it.
     */
    public /* synthetic */ VtIoException(String message, Exception cause, ErrorCode errorCode, int mask, DefaultConstructorMarker marker) {
        this(message, cause, (mask & 4) != 0 ? ErrorCode.IoError : errorCode);
    }
}
