/*
 * Timeout exception that passes its message and cause to VtIoException together with the Timeout
 * error code.
 */
package com.solnonia.vtlib.exceptions;

public final class VtTimeoutException extends VtIoException {
    public VtTimeoutException(String message, Exception cause) {
        super(message, cause, ErrorCode.Timeout);
    }
}
