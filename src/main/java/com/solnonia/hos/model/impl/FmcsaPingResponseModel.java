/*
 * Holds a ping reply made of a broadcast string, a status from the nested enum and detail text;
 * only status and detail have getters.
 */
package com.solnonia.hos.model.impl;

public final class FmcsaPingResponseModel {
    private String broadcast;
    private FmcsaDiagnosticResponseStatus status;
    private String detail;

    public enum FmcsaDiagnosticResponseStatus {
        Success,
        InvalidRegistrationData,
        ELDDecertified,
        UnexpectedError
    }

    public final FmcsaDiagnosticResponseStatus getStatus() {
        return this.status;
    }

    public final String getDetail() {
        return this.detail;
    }
}
