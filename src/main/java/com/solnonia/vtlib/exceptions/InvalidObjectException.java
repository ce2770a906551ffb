/*
 * Declares an exception type with a fixed serialization id and a protected no-argument
 * constructor; its companion object has only a private constructor and offers no factory.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InvalidObjectException extends SolnoNiaException {
    public static final Companion Companion = new Companion(null);

    /**
     * Pins the serialized form's version id so serialized instances stay compatible while the
     * class changes.
     */
    private static final long serialVersionUID = 7952113328510292894L;

    protected InvalidObjectException() {
        super(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
