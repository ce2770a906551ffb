/*
 * Two constants with no data: daily log records and DVIRs.
 */
package com.solnonia.vtlib.model.impl;

/**
 * The kind of record a file upload that failed belongs to.
 */
public enum ResourceOwner {
    DRIVER_DAILY,
    DVIR
}
