/*
 * Reports a failed authentication under ErrorCode.AuthenticationError. It keeps the OkHttp
 * Response that led to it, together with the message and an optional cause.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;

/**
 * @property response [Response]
 */
public final class VtAuthenticationException extends SolnoNiaException {
    /**
     * Non-null HTTP response stored by both constructors after their checks and kept unchanged
     * afterwards.
     */
    private final Response response;

    public VtAuthenticationException(Response response, String message) {
        super(ErrorCode.AuthenticationError, message);
        Intrinsics.checkParameterIsNotNull(response, "response");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.response = response;
    }

    public VtAuthenticationException(Response response, String message, Throwable cause) {
        super(ErrorCode.AuthenticationError, message, cause);
        Intrinsics.checkParameterIsNotNull(response, "response");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.response = response;
    }
}
