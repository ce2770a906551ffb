/*
 * Holds the values of one duty status change: event type, location and note text, odometer and GPS
 * readings with their sources, previous event type, timestamp, and the break choice with its alarm
 * flag. The three constructors chain together. The no-argument form passes a mask with every bit
 * set to the masked form, which swaps in defaults and hands all fifteen values to the full
 * constructor, where the non-null fields are checked. equals, hashCode and toString cover every
 * field, so two models are equal only when all fifteen values match.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.OdometerSource;

import kotlin.jvm.internal.DoubleCompanionObject;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class DutyStatusChangeModel {
    /**
     * May be null: the masked constructor defaults it to null, and neither its setter nor the full
     * constructor checks it; previousEventType behaves the same way.
     */
    private EventType eventType;
    private String location;
    private String note;
    /**
     * Becomes NaN when its mask bit is set, as do latitude, longitude and distLastGpsFixKm.
     */
    private double odometerKm;
    private OdometerSource odometerSource;
    private double latitude;
    private double longitude;
    private double distLastGpsFixKm;
    private GpsSource gpsSource;
    private EventType previousEventType;
    /**
     * Defaults to DateTime.now() at construction, so two default models built in different
     * milliseconds are not equal.
     */
    private DateTime timestamp;
    private boolean isStartBreak;
    /**
     * Becomes -1 when its mask bit is set.
     */
    private long breakId;
    private String breakNote;
    private boolean shouldSetAlarm;

    public final EventType getEventType() {
        return this.eventType;
    }

    public final void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public final String getLocation() {
        return this.location;
    }

    /**
     * Rejects null, as do the setters for note, odometerSource, gpsSource, timestamp and
     * breakNote; the two event type setters accept null.
     */
    public final void setLocation(String location) {
        Intrinsics.checkParameterIsNotNull(location, "<set-?>");
        this.location = location;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String note) {
        Intrinsics.checkParameterIsNotNull(note, "<set-?>");
        this.note = note;
    }

    public final double getOdometerKm() {
        return this.odometerKm;
    }

    public final void setOdometerKm(double odometerKm) {
        this.odometerKm = odometerKm;
    }

    public final OdometerSource getOdometerSource() {
        return this.odometerSource;
    }

    public final void setOdometerSource(OdometerSource odometerSource) {
        Intrinsics.checkParameterIsNotNull(odometerSource, "<set-?>");
        this.odometerSource = odometerSource;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final double getDistLastGpsFixKm() {
        return this.distLastGpsFixKm;
    }

    public final void setDistLastGpsFixKm(double distLastGpsFixKm) {
        this.distLastGpsFixKm = distLastGpsFixKm;
    }

    public final void setGpsSource(GpsSource gpsSource) {
        Intrinsics.checkParameterIsNotNull(gpsSource, "<set-?>");
        this.gpsSource = gpsSource;
    }

    public final EventType getPreviousEventType() {
        return this.previousEventType;
    }

    public final void setPreviousEventType(EventType previousEventType) {
        this.previousEventType = previousEventType;
    }

    public final DateTime getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(DateTime timestamp) {
        Intrinsics.checkParameterIsNotNull(timestamp, "<set-?>");
        this.timestamp = timestamp;
    }

    public final boolean isStartBreak() {
        return this.isStartBreak;
    }

    public final void setStartBreak(boolean isStartBreak) {
        this.isStartBreak = isStartBreak;
    }

    public final long getBreakId() {
        return this.breakId;
    }

    public final void setBreakId(long breakId) {
        this.breakId = breakId;
    }

    public final String getBreakNote() {
        return this.breakNote;
    }

    public final void setBreakNote(String breakNote) {
        Intrinsics.checkParameterIsNotNull(breakNote, "<set-?>");
        this.breakNote = breakNote;
    }

    public final boolean isShouldSetAlarm() {
        return this.shouldSetAlarm;
    }

    public final void setShouldSetAlarm(boolean shouldSetAlarm) {
        this.shouldSetAlarm = shouldSetAlarm;
    }

    /**
     * Rejects null for the six reference values checked below, while eventType and
     * previousEventType may be null; primitive values, NaN included, are stored as given.
     */
    public DutyStatusChangeModel(EventType eventType, String location, String note, double odometerKm, OdometerSource odometerSource, double latitude, double longitude, double distLastGpsFixKm, GpsSource gpsSource, EventType previousEventType, DateTime timestamp, boolean isStartBreak, long breakId, String breakNote, boolean shouldSetAlarm) {
        Intrinsics.checkParameterIsNotNull(location, "location");
        Intrinsics.checkParameterIsNotNull(note, "note");
        Intrinsics.checkParameterIsNotNull(odometerSource, "odometerSource");
        Intrinsics.checkParameterIsNotNull(gpsSource, "gpsSource");
        Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
        Intrinsics.checkParameterIsNotNull(breakNote, "breakNote");
        this.eventType = eventType;
        this.location = location;
        this.note = note;
        this.odometerKm = odometerKm;
        this.odometerSource = odometerSource;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distLastGpsFixKm = distLastGpsFixKm;
        this.gpsSource = gpsSource;
        this.previousEventType = previousEventType;
        this.timestamp = timestamp;
        this.isStartBreak = isStartBreak;
        this.breakId = breakId;
        this.breakNote = breakNote;
        this.shouldSetAlarm = shouldSetAlarm;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public DutyStatusChangeModel(EventType eventType, String location, String note, double odometerKm, OdometerSource odometerSource, double latitude, double longitude, double distLastGpsFixKm, GpsSource gpsSource, EventType previousEventType, DateTime timestamp, boolean isStartBreak, long breakId, String breakNote, boolean shouldSetAlarm, int mask, Object marker) {
        // Example: mask 1024 | 4096 = 5120 replaces only timestamp with DateTime.now() and breakId
        // with -1, and passes the other thirteen arguments through; marker is ignored. An argument
        // whose bit is clear must already pass the full constructor's null checks.
        this((mask & 1) != 0 ? null : eventType,
                (mask & 2) != 0 ? "" : location,
                (mask & 4) != 0 ? "" : note,
                (mask & 8) != 0 ? DoubleCompanionObject.INSTANCE.getNaN() : odometerKm,
                (mask & 16) != 0 ? OdometerSource.ECU : odometerSource,
                (mask & 32) != 0 ? DoubleCompanionObject.INSTANCE.getNaN() : latitude,
                (mask & 64) != 0 ? DoubleCompanionObject.INSTANCE.getNaN() : longitude,
                (mask & 128) != 0 ? DoubleCompanionObject.INSTANCE.getNaN() : distLastGpsFixKm,
                (mask & 256) != 0 ? GpsSource.EITHER_DEVICE : gpsSource,
                (mask & 512) != 0 ? null : previousEventType,
                (mask & 1024) != 0 ? DateTime.now() : timestamp,
                (mask & 2048) != 0 ? false : isStartBreak,
                (mask & 4096) != 0 ? -1L : breakId,
                (mask & 8192) != 0 ? "" : breakNote,
                (mask & 16384) != 0 ? false : shouldSetAlarm);
    }

    public DutyStatusChangeModel() {
        // 32767 is 2^15 - 1, which sets all fifteen bits, so every placeholder here is replaced:
        // strings become empty, doubles NaN, sources ECU and EITHER_DEVICE, breakId -1, booleans
        // false, and timestamp the current time.
        this(null, null, null, 0.0, null, 0.0, 0.0, 0.0, null, null, null, false, 0L, null, false, 32767, null);
    }

    @Override
    public boolean equals(Object other) {
        // Returns true at once for the same instance, and false for null or any other type.
        if (this != other) {
            if (other instanceof DutyStatusChangeModel) {
                DutyStatusChangeModel model = (DutyStatusChangeModel)other;
                // Doubles go through Double.compare, so NaN matches NaN (two defaulted odometers
                // are equal) while 0.0 and -0.0 differ; this matches hashCode's use of
                // doubleToLongBits.
                if (Intrinsics.areEqual(this.eventType, model.eventType) && Intrinsics.areEqual(this.location, model.location) && Intrinsics.areEqual(this.note, model.note) && Double.compare(this.odometerKm, model.odometerKm) == 0 && Intrinsics.areEqual(this.odometerSource, model.odometerSource) && Double.compare(this.latitude, model.latitude) == 0 && Double.compare(this.longitude, model.longitude) == 0 && Double.compare(this.distLastGpsFixKm, model.distLastGpsFixKm) == 0 && Intrinsics.areEqual(this.gpsSource, model.gpsSource) && Intrinsics.areEqual(this.previousEventType, model.previousEventType) && Intrinsics.areEqual(this.timestamp, model.timestamp) && this.isStartBreak == model.isStartBreak && this.breakId == model.breakId && Intrinsics.areEqual(this.breakNote, model.breakNote) && this.shouldSetAlarm == model.shouldSetAlarm) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the fields in declaration order as result = (result + h) * 31, counting null as 0 and
     * booleans as 1 or 0; the last field is added without a final multiply. Models that are equal
     * always give equal hashes.
     */
    @Override
    public int hashCode() {
        EventType eventType = this.eventType;
        int result = (eventType != null ? eventType.hashCode() : 0) * 31;
        String location = this.location;
        result = (result + (location != null ? location.hashCode() : 0)) * 31;
        String note = this.note;
        result = (result + (note != null ? note.hashCode() : 0)) * 31;
        // doubleToLongBits maps every NaN to one bit pattern, so NaN fields hash alike, in line
        // with equals.
        long odometerBits = Double.doubleToLongBits(this.odometerKm);
        OdometerSource odometerSource = this.odometerSource;
        result = ((result + (int)(odometerBits ^ odometerBits >>> 32)) * 31
                + (odometerSource != null ? odometerSource.hashCode() : 0)) * 31;
        long latitudeBits = Double.doubleToLongBits(this.latitude);
        long longitudeBits = Double.doubleToLongBits(this.longitude);
        long distanceBits = Double.doubleToLongBits(this.distLastGpsFixKm);
        GpsSource gpsSource = this.gpsSource;
        result = ((((result + (int)(latitudeBits ^ latitudeBits >>> 32)) * 31
                + (int)(longitudeBits ^ longitudeBits >>> 32)) * 31
                + (int)(distanceBits ^ distanceBits >>> 32)) * 31
                + (gpsSource != null ? gpsSource.hashCode() : 0)) * 31;
        EventType previousEventType = this.previousEventType;
        result = (result + (previousEventType != null ? previousEventType.hashCode() : 0)) * 31;
        DateTime timestamp = this.timestamp;
        result = (result + (timestamp != null ? timestamp.hashCode() : 0)) * 31;
        result = (result + (this.isStartBreak ? 1 : 0)) * 31;
        // Each long is reduced to an int by xoring its high and low 32 bits; for breakId -1 that
        // gives 0xFFFFFFFF00000000, whose int cast is 0.
        long breakId = this.breakId;
        String breakNote = this.breakNote;
        result = ((result + (int)(breakId ^ breakId >>> 32)) * 31
                + (breakNote != null ? breakNote.hashCode() : 0)) * 31;
        return result + (this.shouldSetAlarm ? 1 : 0);
    }

    /**
     * Lists all fifteen fields in declaration order, with the text fields shown as they are.
     */
    @Override
    public String toString() {
        return "DutyStatusChangeModel(eventType=" + this.eventType + ", location=" + this.location + ", note=" + this.note + ", odometerKm=" + this.odometerKm + ", odometerSource=" + this.odometerSource + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", distLastGpsFixKm=" + this.distLastGpsFixKm + ", gpsSource=" + this.gpsSource + ", previousEventType=" + this.previousEventType + ", timestamp=" + this.timestamp + ", isStartBreak=" + this.isStartBreak + ", breakId=" + this.breakId + ", breakNote=" + this.breakNote + ", shouldSetAlarm=" + this.shouldSetAlarm + ")";
    }
}
