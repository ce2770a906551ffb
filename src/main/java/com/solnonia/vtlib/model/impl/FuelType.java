/*
 * Each constant carries an English display label, so NATURAL_GAS shows as "Natural Gas" while
 * name() stays the constant's identifier.
 */
package com.solnonia.vtlib.model.impl;

/**
 * Fuel on a fuel receipt; DIESEL, the second, is the default for a new receipt.
 */
public enum FuelType {
    GASOLINE("Gasoline"),
    DIESEL("Diesel"),
    PROPANE("Propane"),
    NATURAL_GAS("Natural Gas"),
    OTHER("Other");

    private final String label;

    FuelType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
