/*
 * Each status carries an explicit output code from 1 to 4 and a readable label. Because the codes
 * are set explicitly, reordering the constants keeps the written values but shifts their ordinals.
 */
package com.solnonia.hos.model.impl;

/**
 * ELD event record status; code is the value written to the ELD output file.
 */
public enum RecordStatus {
    Active(1, "Active"),
    InactiveChanged(2, "Inactive - Changed"),
    InactiveChangeRequested(3, "Inactive - Change Requested"),
    InactiveChangeRejected(4, "Inactive - Change Rejected");

    private final int code;
    private final String label;

    RecordStatus(int code, String label) {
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
