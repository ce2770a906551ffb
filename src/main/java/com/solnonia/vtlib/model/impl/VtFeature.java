/*
 * Lists the three features as plain constants with no extra data.
 */
package com.solnonia.vtlib.model.impl;

/**
 * Product features a user's account can have enabled; the server sends them by constant name.
 */
public enum VtFeature {
    ELD,
    DVIR,
    WORK_ORDER
}
