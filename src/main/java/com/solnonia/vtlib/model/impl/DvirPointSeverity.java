/*
 * The severity spinner offers only MINOR and MAJOR of these five values.
 */
package com.solnonia.vtlib.model.impl;

/**
 * How serious a defect found at an inspection point is. LOW, MEDIUM and MINOR defects leave the
 * vehicle safe to drive; HIGH and MAJOR ones do not.
 */
public enum DvirPointSeverity {
    LOW,
    MEDIUM,
    HIGH,
    MINOR,
    MAJOR
}
