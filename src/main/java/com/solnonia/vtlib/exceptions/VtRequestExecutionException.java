package com.solnonia.vtlib.exceptions;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the failed request so it can be described in the message.
 */
public class VtRequestExecutionException extends SolnoNiaException {
    private final Request request;

    public VtRequestExecutionException(Request request, String message, Throwable cause) {
        super(ErrorCode.RequestExecutionError, buildMessage(request, message), cause);
        this.request = request;
    }

    /**
     * For a response that failed: keeps the request that produced it.
     */
    public VtRequestExecutionException(Response response, String message, Throwable cause) {
        this(response.request(), message, cause);
    }

    // Appends the request description to the message when a request is present
    private static String buildMessage(Request request, String message) {
        // A null message becomes empty, so the result never starts with "null".
        if (message == null) {
            message = "";
        }
        // With no request the message is returned as is; otherwise a space and the request text
        // are added, e.g. "failed" gives "failed <request>".
        return request != null ? message + " " + request.toString() : message;
    }
}
