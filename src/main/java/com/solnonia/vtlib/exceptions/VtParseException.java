/*
 * Exception that tags a message and a cause with the ParsingException error code.
 */
package com.solnonia.vtlib.exceptions;

public final class VtParseException extends SolnoNiaException {
    public VtParseException(String message, Throwable cause) {
        super(ErrorCode.ParsingException, message, cause);
    }
}
