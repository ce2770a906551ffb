/*
 * Wraps a rejected-operation message under ErrorCode.InvalidOperation; the companion has no
 * factory, so SolnoNiaException's factory builds it directly from the message.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InvalidOperationException extends SolnoNiaException {
    public static final Companion Companion = new Companion(null);

    /**
     * Pins the serialized form's version id so serialized instances stay compatible while the
     * class changes.
     */
    private static final long serialVersionUID = -3522886479626344129L;

    public InvalidOperationException(String message) {
        super(ErrorCode.InvalidOperation, message);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
