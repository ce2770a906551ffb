/*
 * Collects everything one report needs into a single holder with final fields: carrier details,
 * driver and licence data, ELD identity, the driver's event list plus earlier events, assets,
 * users and display settings such as day start time and zone. Values are gathered in the nested
 * Builder through chained setters, then build() hands the builder to the private constructor,
 * which reads each value back through the builder's getters. No value is checked or defaulted
 * along the way, so anything never set stays null, and certified stays false. The record keeps the
 * very list and set objects it was given, not copies.
 */
package com.solnonia.fmcsa.eldfile;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IUser;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

/**
 * Final with a private constructor, so instances come only from Builder.build(); getters return
 * fields unchanged, with no null checks or defensive copies.
 */
public final class FmcsaRecord {

    private final String companyName;
    private final String companyAddress;
    private final String dotNumber;
    private final String phoneNumber;
    /**
     * Joda DateTime carrying its own zone; it is stored separately from timeZone below and the two
     * are not reconciled here.
     */
    private final DateTime reportDate;
    private final String driverName;
    /**
     * Same object as passed to Builder.setEventList, now typed as List<IDriverHistory> through the
     * builder's raw cast.
     */
    private final List<IDriverHistory> eventList;
    private final String driverId;
    private final String driverLicenseNumber;
    private final String driverLicenseState;
    private final String vehicleId;
    private final String eldSerial;
    private final String eldVendor;
    private final String eldModel;
    private final String eldVersion;
    private final Set<IAsset> assets;
    /**
     * Primitive, so a builder that never had setCertified called yields false rather than null.
     */
    private final boolean certified;
    private final String remarks;
    private final String shippingId;
    private final String odometer;
    private final String comments;
    /**
     * LocalTime has no date or zone; pairing it with timeZone is left to the code that reads the
     * record.
     */
    private final LocalTime dayStartTime;
    private final DateTimeZone timeZone;
    /**
     * May be null when setMessages was never called, so callers iterating it must check first.
     */
    private final List<String> messages;
    /**
     * Kept apart from eventList; like it, held by reference and possibly null.
     */
    private final List<IDriverHistory> previousEvents;
    private final Set<IUser> users;

    /**
     * Copies each builder field by reference through the builder's getters, one assignment per
     * field; reassigning a builder field after build() does not touch this record, but mutating a
     * list or set that was passed in does, because those objects are shared.
     */
    private FmcsaRecord(Builder builder) {
        this.companyName = builder.getCompanyName();
        this.companyAddress = builder.getCompanyAddress();
        this.dotNumber = builder.getDotNumber();
        this.phoneNumber = builder.getPhoneNumber();
        this.reportDate = builder.getReportDate();
        this.driverName = builder.getDriverName();
        this.eventList = builder.getEventList();
        this.driverId = builder.getDriverId();
        this.driverLicenseNumber = builder.getDriverLicenseNumber();
        this.driverLicenseState = builder.getDriverLicenseState();
        this.vehicleId = builder.getVehicleId();
        this.eldSerial = builder.getEldSerial();
        this.eldVendor = builder.getEldVendor();
        this.eldModel = builder.getEldModel();
        this.eldVersion = builder.getEldVersion();
        this.assets = builder.getAssets();
        this.certified = builder.isCertified();
        this.remarks = builder.getRemarks();
        this.shippingId = builder.getShippingId();
        this.odometer = builder.getOdometer();
        this.comments = builder.getComments();
        this.dayStartTime = builder.getDayStartTime();
        this.timeZone = builder.getTimeZone();
        this.messages = builder.getMessages();
        this.previousEvents = builder.getPreviousEvents();
        this.users = builder.getUsers();
    }

    public final String getCompanyName() {
        return companyName;
    }

    public final String getCompanyAddress() {
        return companyAddress;
    }

    public final String getDotNumber() {
        return dotNumber;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final DateTime getReportDate() {
        return reportDate;
    }

    public final String getDriverName() {
        return driverName;
    }

    /**
     * Returns the stored list itself, so callers can change the record's events; element order is
     * whatever the caller supplied.
     */
    public final List<IDriverHistory> getEventList() {
        return eventList;
    }

    public final String getDriverId() {
        return driverId;
    }

    public final String getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    public final String getDriverLicenseState() {
        return driverLicenseState;
    }

    public final String getVehicleId() {
        return vehicleId;
    }

    public final String getEldSerial() {
        return eldSerial;
    }

    public final String getEldVendor() {
        return eldVendor;
    }

    public final String getEldModel() {
        return eldModel;
    }

    public final String getEldVersion() {
        return eldVersion;
    }

    public final Set<IAsset> getAssets() {
        return assets;
    }

    public final boolean isCertified() {
        return certified;
    }

    public final String getRemarks() {
        return remarks;
    }

    public final String getShippingId() {
        return shippingId;
    }

    public final String getOdometer() {
        return odometer;
    }

    public final String getComments() {
        return comments;
    }

    public final LocalTime getDayStartTime() {
        return dayStartTime;
    }

    public final DateTimeZone getTimeZone() {
        return timeZone;
    }

    public final List<String> getMessages() {
        return messages;
    }

    /**
     * Null unless setPreviousEvents was called on the builder.
     */
    public final List<IDriverHistory> getPreviousEvents() {
        return previousEvents;
    }

    public final Set<IUser> getUsers() {
        return users;
    }

    // Java style builder class
    public static final class Builder {

        /**
         * Builder fields start as null, or false for certified, and any subset may be set before
         * build().
         */
        private String companyName;
        private String companyAddress;
        private String dotNumber;
        private String phoneNumber;
        private DateTime reportDate;
        private String driverName;
        /**
         * The wildcard lets callers pass a list of any IDriverHistory subtype; getEventList then
         * exposes it under the non-wildcard type.
         */
        private List<? extends IDriverHistory> eventList;
        private String driverId;
        private String driverLicenseNumber;
        private String driverLicenseState;
        private String vehicleId;
        private String eldSerial;
        private String eldVendor;
        private String eldModel;
        private String eldVersion;
        private Set<? extends IAsset> assets;
        private boolean certified;
        private String remarks;
        private String shippingId;
        private String odometer;
        private String comments;
        private LocalTime dayStartTime;
        private DateTimeZone timeZone;
        private List<String> messages;
        private List<? extends IDriverHistory> previousEvents;
        private Set<? extends IUser> users;

        /**
         * Empty constructor; every value comes from the setters.
         */
        public Builder() {
        }

        public final String getCompanyName() {
            return companyName;
        }

        public final String getCompanyAddress() {
            return companyAddress;
        }

        public final String getDotNumber() {
            return dotNumber;
        }

        public final String getPhoneNumber() {
            return phoneNumber;
        }

        public final DateTime getReportDate() {
            return reportDate;
        }

        public final String getDriverName() {
            return driverName;
        }

        /**
         * The raw List cast drops the wildcard so the record can store a List<IDriverHistory>; it
         * compiles with an unchecked warning and does no runtime check or copy.
         */
        public final List<IDriverHistory> getEventList() {
            return (List) eventList;
        }

        public final String getDriverId() {
            return driverId;
        }

        public final String getDriverLicenseNumber() {
            return driverLicenseNumber;
        }

        public final String getDriverLicenseState() {
            return driverLicenseState;
        }

        public final String getVehicleId() {
            return vehicleId;
        }

        public final String getEldSerial() {
            return eldSerial;
        }

        public final String getEldVendor() {
            return eldVendor;
        }

        public final String getEldModel() {
            return eldModel;
        }

        public final String getEldVersion() {
            return eldVersion;
        }

        /**
         * Same raw-cast pattern as getEventList, turning Set<? extends IAsset> into Set<IAsset>.
         */
        public final Set<IAsset> getAssets() {
            return (Set) assets;
        }

        public final boolean isCertified() {
            return certified;
        }

        public final String getRemarks() {
            return remarks;
        }

        public final String getShippingId() {
            return shippingId;
        }

        public final String getOdometer() {
            return odometer;
        }

        public final String getComments() {
            return comments;
        }

        public final LocalTime getDayStartTime() {
            return dayStartTime;
        }

        public final DateTimeZone getTimeZone() {
            return timeZone;
        }

        public final List<String> getMessages() {
            return messages;
        }

        public final List<IDriverHistory> getPreviousEvents() {
            return (List) previousEvents;
        }

        public final Set<IUser> getUsers() {
            return (Set) users;
        }

        /**
         * Each setter stores its argument as given, null included, and returns this, so calls
         * chain, e.g. new Builder().setCompanyName(n).setDotNumber(d).build(); a later call to the
         * same setter overwrites the earlier value.
         */
        public final FmcsaRecord.Builder setCompanyName(String value) {
            this.companyName = value;
            return this;
        }

        public final FmcsaRecord.Builder setCompanyAddress(String value) {
            this.companyAddress = value;
            return this;
        }

        public final FmcsaRecord.Builder setDotNumber(String value) {
            this.dotNumber = value;
            return this;
        }

        public final FmcsaRecord.Builder setPhoneNumber(String value) {
            this.phoneNumber = value;
            return this;
        }

        public final FmcsaRecord.Builder setReportDate(DateTime value) {
            this.reportDate = value;
            return this;
        }

        public final FmcsaRecord.Builder setDriverName(String value) {
            this.driverName = value;
            return this;
        }

        public final FmcsaRecord.Builder setEventList(List<? extends IDriverHistory> value) {
            this.eventList = value;
            return this;
        }

        public final FmcsaRecord.Builder setDriverId(String value) {
            this.driverId = value;
            return this;
        }

        public final FmcsaRecord.Builder setDriverLicenseNumber(String value) {
            this.driverLicenseNumber = value;
            return this;
        }

        public final FmcsaRecord.Builder setDriverLicenseState(String value) {
            this.driverLicenseState = value;
            return this;
        }

        public final FmcsaRecord.Builder setVehicleId(String value) {
            this.vehicleId = value;
            return this;
        }

        public final FmcsaRecord.Builder setEldSerial(String value) {
            this.eldSerial = value;
            return this;
        }

        public final FmcsaRecord.Builder setEldVendor(String value) {
            this.eldVendor = value;
            return this;
        }

        public final FmcsaRecord.Builder setEldModel(String value) {
            this.eldModel = value;
            return this;
        }

        public final FmcsaRecord.Builder setEldVersion(String value) {
            this.eldVersion = value;
            return this;
        }

        public final FmcsaRecord.Builder setAssets(Set<? extends IAsset> value) {
            this.assets = value;
            return this;
        }

        /**
         * Takes a boxed Boolean while the field is primitive, so a null is rejected here with a
         * NullPointerException rather than failing during unboxing; this is the one setter that
         * refuses null.
         */
        public final FmcsaRecord.Builder setCertified(Boolean flag) {
            if (flag == null) {
                throw new NullPointerException();
            }
            this.certified = flag;
            return this;
        }

        public final FmcsaRecord.Builder setRemarks(String value) {
            this.remarks = value;
            return this;
        }

        public final FmcsaRecord.Builder setShippingId(String value) {
            this.shippingId = value;
            return this;
        }

        public final FmcsaRecord.Builder setOdometer(String value) {
            this.comments = value;
            return this;
        }

        public final FmcsaRecord.Builder setDayStartTime(LocalTime value) {
            this.dayStartTime = value;
            return this;
        }

        public final FmcsaRecord.Builder setTimeZone(DateTimeZone value) {
            this.timeZone = value;
            return this;
        }

        /**
         * Stores the caller's list directly; there is no wildcard here, so only a List<String> is
         * accepted.
         */
        public final FmcsaRecord.Builder setMessages(List<String> value) {
            this.messages = value;
            return this;
        }

        public final FmcsaRecord.Builder setPreviousEvents(List<? extends IDriverHistory> value) {
            this.previousEvents = value;
            return this;
        }

        /**
         * Accepts a set of any IUser subtype, which getUsers later exposes as Set<IUser> through a
         * raw cast.
         */
        public final FmcsaRecord.Builder setUsers(Set<? extends IUser> value) {
            this.users = value;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new record from the builder's current
         * values, and records built from the same builder share any list or set objects set on it.
         */
        public final FmcsaRecord build() {
            return new FmcsaRecord(this);
        }
    }
}
