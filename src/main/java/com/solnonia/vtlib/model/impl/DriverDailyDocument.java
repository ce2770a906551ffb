/*
 * Holds one document record linked to a driver day by driverDailyId. It carries a document type,
 * attached media, a note, a reference number, an address block and optional fuel, odometer and
 * cost values, plus the id, version, server id, change date and rest state kept by Model.
 * Instances come from the nested Builder, either fresh or seeded from an existing document with
 * new Builder(doc), adjusted through the with-methods and finished by build(), which hands every
 * builder value to the private constructor. The setters change a document in place afterwards.
 * isSameAs compares the content fields to report whether two records differ.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.media.Media;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.joda.time.DateTime;

public final class DriverDailyDocument extends Model {

    /**
     * Gson reads and writes this field under the JSON key assetId, while the builder, getters and
     * setters use the name vehicleAssetId.
     */
    @SerializedName("assetId")
    private long vehicleAssetId;

    /**
     * Gson maps this field to the JSON key userId. isSameAs does not compare it, so two documents
     * that differ only here count as the same.
     */
    @SerializedName("userId")
    private long userServerId;

    /**
     * Never null after construction: the constructor puts in the epoch instant when the builder
     * has none, and setDateTime rejects null.
     */
    private DateTime dateTime;
    private long driverDailyId;

    private DocumentType documentType;
    /**
     * The constructor overwrites this empty list and the empty note below with the builder's
     * values. The builder's own defaults are also an empty list and an empty string.
     */
    private List<Media> media = new ArrayList<Media>();
    private String note = "";
    /**
     * This field and the String, enum and Double fields below have no default and stay null unless
     * a builder copy or a setter fills them.
     */
    private String referenceNumber;

    private String address;
    private String city;
    private FuelType fuelType;
    private State state;
    private String country;

    /**
     * These are boxed Doubles, so each one can be null when no amount was given, not only 0.
     */
    private Double cost;
    private Double odometerKm;
    private Double liters;

    /**
     * Copies the Model fields first, then the document fields. Nothing is copied defensively, so
     * the media list object is the builder's own.
     */
    private DriverDailyDocument(Builder builder) {
        super();

        setId(builder.getId());
        setVersionNum(builder.getVersionNum());
        setServerId(builder.getServerId());
        setLastChangedDate(builder.getLastChangedDate());
        setRestState(builder.getRestState());

        DateTime dateTime = builder.getDateTime();
        // Example: new Builder().build() has no dateTime, so the document gets new DateTime(0L),
        // which is millisecond 0 of the epoch, shown in the default time zone.
        if (dateTime == null) {
            dateTime = new DateTime(0L);
        }
        this.dateTime = dateTime;

        driverDailyId = builder.getDriverDailyId();
        documentType = builder.getDocumentType();
        this.media = builder.getMedia();
        note = builder.getNote();
        referenceNumber = builder.getReferenceNumber();
        userServerId = builder.getUserServerId();
        vehicleAssetId = builder.getVehicleAssetId();
        address = builder.getAddress();
        city = builder.getCity();
        fuelType = builder.getFuelType();
        // The builder names differ from the document's: odometer, totalCost and gallons are stored
        // unchanged as odometerKm, cost and liters.
        odometerKm = builder.getOdometer();
        state = builder.getState();
        cost = builder.getTotalCost();
        liters = builder.getGallons();
    }

    public final DateTime getDateTime() {
        return this.dateTime;
    }

    public final void setDateTime(DateTime dateTime) {
        // Throws on null, which keeps the guarantee that dateTime is never null.
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.dateTime = dateTime;
    }

    public final void setDriverDailyId(long driverDailyId) {
        this.driverDailyId = driverDailyId;
    }

    public final long getDriverDailyId() {
        return this.driverDailyId;
    }

    public final void setDocumentType(DocumentType documentType) {
        Intrinsics.checkParameterIsNotNull(documentType, "<set-?>");
        this.documentType = documentType;
    }

    public final DocumentType getDocumentType() {
        return this.documentType;
    }

    public final void setMedia(List<Media> media) {
        // Stores the given list itself, not a copy. Later changes the caller makes to that list
        // show up in this document.
        Intrinsics.checkParameterIsNotNull(media, "<set-?>");
        this.media = media;
    }

    public final List<Media> getMedia() {
        return this.media;
    }

    public final void setNote(String note) {
        Intrinsics.checkParameterIsNotNull(note, "<set-?>");
        this.note = note;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public final String getReferenceNumber() {
        return this.referenceNumber;
    }

    public final void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getCity() {
        return this.city;
    }

    public final void setCost(Double cost) {
        this.cost = cost;
    }

    public final Double getCost() {
        return this.cost;
    }

    public final void setFuelType(FuelType fuelType) {
        this.fuelType = fuelType;
    }

    public final FuelType getFuelType() {
        return this.fuelType;
    }

    public final void setLiters(Double liters) {
        this.liters = liters;
    }

    public final Double getLiters() {
        return this.liters;
    }

    public final void setOdometerKm(Double odometerKm) {
        this.odometerKm = odometerKm;
    }

    public final Double getOdometerKm() {
        return this.odometerKm;
    }

    public final void setState(State state) {
        this.state = state;
    }

    public final State getState() {
        return this.state;
    }

    public final void setVehicleAssetId(long vehicleAssetId) {
        this.vehicleAssetId = vehicleAssetId;
    }

    public final long getVehicleAssetId() {
        return this.vehicleAssetId;
    }

    /**
     * Builds from a default Builder, giving id 0, versionNum 1, serverId 0, lastChangedDate at the
     * epoch, RestState.NONE, DocumentType.OTHER, empty media and note, and an epoch dateTime. The
     * remaining object fields are null.
     */
    public DriverDailyDocument() {
        this(new DriverDailyDocument.Builder());
    }

    // Returns true when o is not a document or any compared field differs.
    @Override
    public boolean isSameAs(Object o) {
        // A null argument throws here, before any comparison.
        Intrinsics.checkParameterIsNotNull(o, "o");
        if (!(o instanceof DriverDailyDocument)) return true;

        // Object fields are compared with equals, which compares the media lists element by
        // element; longs are compared with ==. Joda DateTime equality also needs the same
        // chronology and zone, so the same instant in two zones counts as a difference. id,
        // versionNum, serverId, lastChangedDate, restState, driverDailyId and userServerId are
        // never compared.
        EqualsBuilder equalsBuilder = new EqualsBuilder();

        EqualsBuilder appended = equalsBuilder.append(this.dateTime, ((DriverDailyDocument) o).dateTime);
        appended = appended.append(this.documentType, ((DriverDailyDocument) o).documentType);
        appended = appended.append(this.media, ((DriverDailyDocument) o).media);
        appended = appended.append(this.note, ((DriverDailyDocument) o).note);
        appended = appended.append(this.referenceNumber, ((DriverDailyDocument) o).referenceNumber);
        appended = appended.append(this.vehicleAssetId, ((DriverDailyDocument) o).vehicleAssetId);
        appended = appended.append(this.address, ((DriverDailyDocument) o).address);
        appended = appended.append(this.city, ((DriverDailyDocument) o).city);
        appended = appended.append(this.country, ((DriverDailyDocument) o).country);
        appended = appended.append(this.fuelType, ((DriverDailyDocument) o).fuelType);
        appended = appended.append(this.odometerKm, ((DriverDailyDocument) o).odometerKm);
        appended = appended.append(this.state, ((DriverDailyDocument) o).state);
        appended = appended.append(this.cost, ((DriverDailyDocument) o).cost);
        equalsBuilder = appended.append(this.liters, ((DriverDailyDocument) o).liters);

        Intrinsics.checkExpressionValueIsNotNull(equalsBuilder, "EqualsBuilder()\n        \u2026.append(liters, o.liters)");
        // Negated: isEquals is true only when every appended pair matched, so a match yields
        // false.
        return !equalsBuilder.isEquals();
    }

    /**
     * Collects values for a document. The no-arg constructor starts from defaults and the copying
     * constructor starts from an existing document. build() can run repeatedly, and each new
     * document shares this builder's media list.
     */
    public static final class Builder {

        private long id;
        /**
         * versionNum starts at 1, while id and serverId start at 0.
         */
        private long versionNum = 1L;
        private long serverId;
        private DateTime lastChangedDate = new DateTime(0L);
        private RestState restState = RestState.NONE;

        /**
         * The no-arg constructor leaves this null and no with-method sets it. Only a builder
         * copied from a document carries a dateTime; otherwise build() falls back to the epoch.
         */
        private DateTime dateTime;
        private long driverDailyId;
        private DocumentType documentType = DocumentType.OTHER;
        private List<Media> media = new ArrayList<Media>();
        private String note = "";
        private String referenceNumber;
        private long userServerId;
        private long vehicleAssetId;

        private String address;
        private String city;
        private FuelType fuelType;
        private Double odometer;
        private State state;
        private Double totalCost;
        private Double gallons;

        public final long getId() {
            return this.id;
        }

        public final long getVersionNum() {
            return this.versionNum;
        }

        public final long getServerId() {
            return this.serverId;
        }

        public final DateTime getLastChangedDate() {
            return this.lastChangedDate;
        }

        public final RestState getRestState() {
            return this.restState;
        }

        public final DateTime getDateTime() {
            return this.dateTime;
        }

        public final long getDriverDailyId() {
            return this.driverDailyId;
        }

        public final DocumentType getDocumentType() {
            return this.documentType;
        }

        public final List<Media> getMedia() {
            return this.media;
        }

        public final String getNote() {
            return this.note;
        }

        public final String getReferenceNumber() {
            return this.referenceNumber;
        }

        public final long getUserServerId() {
            return this.userServerId;
        }

        public final long getVehicleAssetId() {
            return this.vehicleAssetId;
        }

        public final String getAddress() {
            return this.address;
        }

        public final String getCity() {
            return this.city;
        }

        public final FuelType getFuelType() {
            return this.fuelType;
        }

        public final Double getOdometer() {
            return this.odometer;
        }

        public final State getState() {
            return this.state;
        }

        public final Double getTotalCost() {
            return this.totalCost;
        }

        public final Double getGallons() {
            return this.gallons;
        }

        /**
         * Copies every field of m, including the Model fields, so new Builder(m).build() yields a
         * document with m's values. The media list is the same object as m's, so adding media
         * through the copy also changes m.
         */
        public Builder(DriverDailyDocument m) {
            Intrinsics.checkParameterIsNotNull(m, "m");

            this.id = m.getId();
            this.versionNum = m.getVersionNum();
            this.serverId = m.getServerId();
            this.lastChangedDate = m.getLastChangedDate();
            this.restState = m.getRestState();

            this.dateTime = m.getDateTime();
            this.driverDailyId = m.getDriverDailyId();
            this.documentType = m.getDocumentType();
            this.media = m.getMedia();
            this.note = m.getNote();
            this.referenceNumber = m.getReferenceNumber();
            this.userServerId = m.getUserServerId();
            this.vehicleAssetId = m.getVehicleAssetId();

            this.address = m.getAddress();
            this.city = m.getCity();
            this.fuelType = m.getFuelType();
            this.odometer = m.getOdometerKm();
            this.state = m.getState();
            this.totalCost = m.getCost();
            this.gallons = m.getLiters();
        }

        public Builder() {
        }

        public final DriverDailyDocument build() {
            return new DriverDailyDocument(this);
        }

        /**
         * Each with-method returns this for chaining. Only driverDailyId, documentType, media and
         * vehicleAssetId can be changed fluently; every other value keeps its default or its
         * copied value.
         */
        public final DriverDailyDocument.Builder withDriverDailyId(long driverDailyId) {
            this.driverDailyId = driverDailyId;
            return this;
        }

        public final DriverDailyDocument.Builder withDocumentType(DocumentType value) {
            // Throws on null, so a built document's documentType is never null through this path.
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.documentType = value;
            return this;
        }

        public final DriverDailyDocument.Builder withMedia(List<Media> value) {
            // Rejects null but keeps the caller's list object, which the built documents then
            // share.
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.media = value;
            return this;
        }

        public final DriverDailyDocument.Builder withVehicleAssetId(long vehicleAssetId) {
            this.vehicleAssetId = vehicleAssetId;
            return this;
        }
    }
}
