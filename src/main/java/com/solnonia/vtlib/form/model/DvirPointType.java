/*
 * Lists the answer kinds an inspection point can take; TRISTATE is the only one.
 */
package com.solnonia.vtlib.form.model;

/**
 * Kind of answer an inspection point takes; a TRISTATE point is passed, defective or not set.
 */
public enum DvirPointType {
    TRISTATE
}
