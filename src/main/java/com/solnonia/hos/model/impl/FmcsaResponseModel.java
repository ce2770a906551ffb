/*
 * Holds a validation reply: an overall status, a broadcast string, an error count, a submission id
 * and a list of Error entries. Each entry carries a message, a detail, its own status and a line
 * with start and end positions.
 */
package com.solnonia.hos.model.impl;

import java.util.ArrayList;
import java.util.List;

public final class FmcsaResponseModel {
    private FmcsaValidationStatus status;
    private String broadcast;
    /**
     * Starts as an empty list, so getErrors never returns null even when no errors were stored.
     * getErrors returns this same mutable list.
     */
    private final List<Error> errors = new ArrayList();
    /**
     * Kept apart from the errors list, so nothing here ties it to errors.size().
     */
    private int errorCount;
    private String submissionId;

    public enum FmcsaValidationStatus {
        Valid,
        Error,
        Warning,
        Information
    }

    public static final class Error {
        private String detail;
        private FmcsaValidationStatus errorType;
        private String message;
        private int line;
        private int start;
        private int end;

        public final String getDetail() {
            return this.detail;
        }

        public final FmcsaValidationStatus getErrorType() {
            return this.errorType;
        }

        public final String getMessage() {
            return this.message;
        }

        public final int getLine() {
            return this.line;
        }

        public final int getStart() {
            return this.start;
        }

        public final int getEnd() {
            return this.end;
        }
    }

    public final List<Error> getErrors() {
        return this.errors;
    }

    public final FmcsaValidationStatus getStatus() {
        return this.status;
    }
}
