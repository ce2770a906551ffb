/*
 * Measures how far a vehicle moved between GPS fixes, in kilometres, against one stored reference
 * point. updateLastPosition sets that point and distanceFromLast compares a new fix with it.
 * distanceFromLast stores the fix itself only when no point is stored yet, so later moves of the
 * reference point depend on the caller calling updateLastPosition. Both methods skip fixes whose
 * latitude or longitude magnitude exceeds 180.
 */
package com.solnonia.vtlib.vbus.utils;

import android.location.Location;

import com.solnonia.vtlib.services.gps.GpsLocationResolver;

public final class DistanceTracker {
    public static final Companion Companion = new Companion((Object) null);
    /**
     * NaN in either field means no reference point has been stored yet; a rejected fix never
     * overwrites these.
     */
    private double lastLatitude = Double.NaN;
    private double lastLongitude = Double.NaN;

    public static final class Companion {
        private Companion() {
        }

        public Companion(Object marker) {
            this();
        }
    }

    /**
     * Returns the distance in kilometres from the last stored position, or 0 when the
     * position is invalid, unchanged, closer than 100 metres, or no position was stored yet.
     */
    public final double distanceFromLast(GpsLocationResolver eldPos) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(eldPos, "eldPos");
        double distance;
        // A NaN coordinate fails these comparisons too, so such a fix yields 0.
        if (Math.abs(eldPos.getLatitude()) <= (double) 180 && Math.abs(eldPos.getLongitude()) <= (double) 180) {
            if (this.lastLatitude != eldPos.getLatitude() || this.lastLongitude != eldPos.getLongitude()) {
                if (!Double.isNaN(this.lastLatitude) && !Double.isNaN(this.lastLongitude)) {
                    float[] results = new float[1];
                    Location.distanceBetween(this.lastLatitude, this.lastLongitude, eldPos.getLatitude(), eldPos.getLongitude(), results);
                    float meters = results[0];
                    // Moves under 100 metres count as zero: 99 m gives 0, while 2500 m gives 2500
                    // / 1000 = 2.5.
                    if (meters < (double) 100.0F) {
                        return (double) 0.0F;
                    } else {
                        float distanceMeters = meters;
                        int metersPerKm = 1000;
                        Double.isNaN((double) distanceMeters);
                        Double.isNaN((double) metersPerKm);
                        distance = (double) distanceMeters / (double) metersPerKm;
                    }
                } else {
                    // The first valid fix becomes the reference point and adds no distance.
                    this.updateLastPosition(eldPos);
                    distance = (double) 0.0F;
                }
            } else {
                distance = (double) 0.0F;
            }
        } else {
            distance = (double) 0.0F;
        }

        return distance;
    }

    public final void updateLastPosition(GpsLocationResolver eldPos) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(eldPos, "eldPos");
        if (Math.abs(eldPos.getLatitude()) <= (double) 180 && Math.abs(eldPos.getLongitude()) <= (double) 180) {
            this.lastLatitude = eldPos.getLatitude();
            this.lastLongitude = eldPos.getLongitude();
        }

    }
}
