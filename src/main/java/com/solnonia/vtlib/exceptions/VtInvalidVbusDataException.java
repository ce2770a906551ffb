/*
 * Reports invalid Vbus data under ErrorCode.InvalidVbusData, with a message and no cause.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class VtInvalidVbusDataException extends SolnoNiaException {
    public VtInvalidVbusDataException(String message) {
        super(ErrorCode.InvalidVbusData, message);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
