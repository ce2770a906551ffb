/*
 * Holds one DVIR entry in final fields: its date, timestamp, inspection points, description,
 * signature and comments. Records are made by filling a Builder through chained setters and
 * calling build, which passes the builder to the constructor to copy each field across.
 */
package com.solnonia.drivertraq.dvir;

import com.solnonia.vtlib.model.impl.DvirPoint;

import java.util.List;

import org.joda.time.DateTime;

@SuppressWarnings("WeakerAccess")
public class DvirRecord {

    private final DateTime date;
    private final List<DvirPoint> points;
    private final long timestamp;
    private final String description;
    private final String signature;
    private final String comments;

    /**
     * Public, so a Builder can also be passed in directly; builder fields never set arrive as
     * null, or as 0 for the timestamp.
     */
    public DvirRecord(Builder builder) {
        date = builder.date;
        timestamp = builder.timestamp;
        // The list reference is stored as given, so later changes to the caller's list show
        // through getPoints.
        points = builder.points;
        description = builder.description;
        signature = builder.signature;
        comments = builder.comments;
    }

    public DateTime getDate() {
        return date;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDescription() {
        return description;
    }

    public String getSignature() {
        return signature;
    }

    public String getComments() {
        return comments;
    }

    public static class Builder {
        private DateTime date;
        /**
         * Set separately from date; nothing here keeps the two consistent with each other.
         */
        private long timestamp;
        private List<DvirPoint> points;
        private String description;
        private String signature;
        private String comments;

        public Builder setDate(DateTime date) {
            this.date = date;
            return this;
        }

        public Builder setPoints(List<DvirPoint> points) {
            this.points = points;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public Builder setComments(String comments) {
            this.comments = comments;
            return this;
        }

        /**
         * Each call creates a new record from the builder's current values, so one builder can
         * produce several records.
         */
        public DvirRecord build() {
            return new DvirRecord(this);
        }
    }

    public List<DvirPoint> getPoints() {
        return points;
    }
}
