/*
 * Pairs each distance unit with a short and a long display string, both fixed in the declaration.
 * The getters only return these strings, so a unit's text can change only here.
 */
package com.solnonia.hos.model.impl;

/**
 * Distance unit the driver reads odometers in; label is the short unit text, fullName the
 * name shown in the preference list.
 */
public enum OdometerUnits {
    MILES("mi", "Miles"),
    KILOMETERS("km", "Kilometers");

    private final String label;
    private final String fullName;

    OdometerUnits(String label, String fullName) {
        this.label = label;
        this.fullName = fullName;
    }

    public final String getLabel() {
        return label;
    }

    public final String getFullName() {
        return fullName;
    }
}
