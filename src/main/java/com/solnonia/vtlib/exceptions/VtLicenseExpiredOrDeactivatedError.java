/*
 * Exception tied to the LicenseExpiredOrDeactivatedError code. The no-argument constructor
 * supplies a default message, and the nested Companion is an empty singleton.
 */
package com.solnonia.vtlib.exceptions;

public final class VtLicenseExpiredOrDeactivatedError extends SolnoNiaException {
    public static final Companion Companion = new Companion();

    public VtLicenseExpiredOrDeactivatedError(String message) {
        super(ErrorCode.LicenseExpiredOrDeactivatedError, message);
    }

    public VtLicenseExpiredOrDeactivatedError() {
        this("User license expired or deactivated");
    }

    public static final class Companion {
        private Companion() {}
    }
}
