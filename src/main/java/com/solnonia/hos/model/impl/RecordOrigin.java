/*
 * Each origin carries an explicit code from 1 to 4 and a display label. getCode gives the value to
 * write out, and it differs from ordinal(), which starts at 0.
 */
package com.solnonia.hos.model.impl;

/**
 * ELD event record origin; code is the value written to the ELD output file.
 */
public enum RecordOrigin {
    Auto(1, "Auto"),
    Driver(2, "Driver"),
    EditRequest(3, "Edit Request"),
    FromUnidentifiedDriver(4, "Unidentified Driver");

    private final int code;
    private final String label;

    RecordOrigin(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public final int getCode() {
        return code;
    }

    public final String getLabel() {
        return label;
    }
}
