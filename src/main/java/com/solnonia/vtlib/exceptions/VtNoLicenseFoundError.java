/*
 * Exception tied to the NoLicenseFoundError code. The no-argument constructor fills in a default
 * message, and Companion is an empty singleton.
 */
package com.solnonia.vtlib.exceptions;

public final class VtNoLicenseFoundError extends SolnoNiaException {
    public static final Companion Companion = new Companion();

    public VtNoLicenseFoundError(String message) {
        super(ErrorCode.NoLicenseFoundError, message);
    }

    public VtNoLicenseFoundError() {
        this("No user license found");
    }

    public static final class Companion {
        private Companion() {}
    }
}
