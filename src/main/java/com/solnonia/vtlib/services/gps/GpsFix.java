/*
 * Immutable value for one GPS reading: position, satellite count, source and fix time, plus the
 * moment this object was built, so callers can compare when a fix was taken with when it arrived.
 */
package com.solnonia.vtlib.services.gps;

import com.solnonia.hos.model.impl.GpsSource;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class GpsFix {

    private final double latitude;
    private final double longitude;
    private final int satelliteCount;
    private final GpsSource gpsSource;
    private final DateTime fixTimestamp;
    private final DateTime receivedTime;

    public GpsFix(double latitude, double longitude, int satelliteCount, GpsSource gpsSource, DateTime gpsFixTimestamp) {
        // Both object arguments are rejected with an exception when null, so the getters for
        // source and timestamp never return null.
        Intrinsics.checkParameterIsNotNull(gpsSource, "gpsSource");
        Intrinsics.checkParameterIsNotNull(gpsFixTimestamp, "gpsFixTimestamp");
        this.latitude = latitude;
        this.longitude = longitude;
        this.satelliteCount = satelliteCount;
        this.gpsSource = gpsSource;
        this.fixTimestamp = gpsFixTimestamp;
        // The received time is the construction instant, not a parameter, so it can differ from
        // the fix timestamp. For example, a fix stamped two seconds before it was wrapped keeps
        // both values.
        DateTime now = DateTime.now();
        Intrinsics.checkExpressionValueIsNotNull((Object) now, "DateTime.now()");
        this.receivedTime = now;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final int getSatelliteCount() {
        return this.satelliteCount;
    }

    public final GpsSource getGpsSource() {
        return this.gpsSource;
    }

    public final DateTime getFixTimestamp() {
        return this.fixTimestamp;
    }

    public final DateTime getReceivedTime() {
        return this.receivedTime;
    }
}
