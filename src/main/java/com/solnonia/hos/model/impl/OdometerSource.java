/*
 * Fieldless constants; their ordinal() values follow the declaration order.
 */
package com.solnonia.hos.model.impl;

/**
 * Where an odometer reading came from: the vehicle's ECU, GPS distance, or typed by the driver.
 */
public enum OdometerSource {
    ECU,
    GPS,
    Manual
}
