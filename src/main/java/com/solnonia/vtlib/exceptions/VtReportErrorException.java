/*
 * Exception that tags a message and a cause with the ReportError error code.
 */
package com.solnonia.vtlib.exceptions;

public final class VtReportErrorException extends SolnoNiaException {
    public VtReportErrorException(String message, Throwable cause) {
        super(ErrorCode.ReportError, message, cause);
    }
}
