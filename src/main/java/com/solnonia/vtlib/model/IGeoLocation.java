/*
 * Exposes a place's name along with its latitude and longitude as doubles.
 */
package com.solnonia.vtlib.model;

/**
 * A named place with coordinates.
 */
public interface IGeoLocation {
    String getName();

    double getLatitude();

    double getLongitude();
}
