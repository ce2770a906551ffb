/*
 * Enumerates two cargo kinds as plain constants: property and passenger.
 */
package com.solnonia.hos.model.impl;

public enum Cargo {
    PROPERTY,
    PASSENGER
}
