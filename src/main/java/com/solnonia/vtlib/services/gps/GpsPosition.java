package com.solnonia.vtlib.services.gps;

/**
 * A GPS fix as the tracker accepted it, with the distance driven since the fix in odometer units
 * and whether the fix was judged invalid.
 */
public final class GpsPosition {
    private final GpsFix fix;
    private final double distance;
    private final boolean invalid;

    public GpsPosition(GpsFix fix, double distance, boolean invalid) {
        this.fix = fix;
        this.distance = distance;
        this.invalid = invalid;
    }

    public final GpsFix getFix() {
        return fix;
    }

    public final double getDistance() {
        return distance;
    }

    public final boolean isInvalid() {
        return invalid;
    }
}
