// Stand-in for the Pacific Track SDK's TelemetryEvent (com.pt.sdk, SDK core missing from the tree): the vehicle values
// of one tracker event.
package com.pt.sdk;

public class TelemetryEvent {
    public EventParam mEvent;
    public DateTimeParam mDateTime;
    public double mOdometer;
    public double mEngineHours;
    public int mRpm;
    public double mVelocity;
    public GeolocParam mGeoloc;
    public boolean mIsLive;

    /** Date yyyyMMdd and time HHmmss, in UTC. */
    public static class DateTimeParam {
        public final String date;
        public final String time;

        public DateTimeParam(String date, String time) {
            this.date = date;
            this.time = time;
        }
    }

    public static class GeolocParam {
        public final boolean isLocked;
        public final double latitude;
        public final double longitude;
        public final int heading;

        public GeolocParam(boolean isLocked, double latitude, double longitude, int heading) {
            this.isLocked = isLocked;
            this.latitude = latitude;
            this.longitude = longitude;
            this.heading = heading;
        }
    }
}
