/*
 * Exception carrying only the SessionTimeout error code, with no message or cause.
 */
package com.solnonia.vtlib.exceptions;

public final class VtSessionTimeoutException extends SolnoNiaException {
    public VtSessionTimeoutException() {
        super(ErrorCode.SessionTimeout);
    }
}
