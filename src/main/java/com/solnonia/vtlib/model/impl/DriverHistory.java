/*
 * Holds one timestamped event record: its position, odometer, vehicle, user and status data, plus
 * transient values that a calculation fills in and reads back. Records are made in one of three
 * ways: by the nested Builder, whose values the private constructor pushes through the setters; by
 * the no-arg constructor followed by setters; or by copy(), which clones one field at a time. Each
 * stored value has a direct accessor, and many also have interface aliases that read or write the
 * same field, so two different names can change one value. The duration queries cap the record at
 * its end timestamp and, when the agriculture flag is set, leave out agriculture time. Sorting
 * goes by event time, then valid-begin time, then event type.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.exemptions.RemarkIntervalCalculator;
import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.ReadableInstant;

/**
 * Id, version number, server id, last-changed date and rest state are not declared here; they are
 * inherited, and the builder, copy() and equals() pass them through. Java serialization skips the
 * transient fields below and does not run this class's constructor or field initializers, so those
 * fields come back as null, zero or false. Gson also leaves transient fields out of JSON.
 */
public class DriverHistory extends Model implements IDriverHistory, Serializable {

    /**
     * A transient calculation value: Gson does not write it, and Java deserialization does not
     * restore it. It stays zero until setAccumulatedOdometerKm is called, and copy() and equals()
     * both include it.
     */
    private transient double accumulatedOdometerKm;

    /**
     * getPreviousTime also returns this. The builder has no setter for it, so it reaches a built
     * record only through the copying Builder constructor.
     */
    private DateTime autoEventEndTimestamp;

    /**
     * Has no initializer, so it is null until setCanDoubleDip or the setElapsed alias writes it.
     * copy(), equals() and hashCode() all ignore it.
     */
    private transient Duration canDoubleDip;

    /**
     * getIndex and getSequence read this field, and setIndex writes it, so all of those names
     * share one value.
     */
    private int certificationCount;

    /**
     * getDate and setDate also reach this field.
     */
    private LocalDate certificationDate;

    /**
     * The builder has no setter for this value. After build() it is zero unless the copying
     * constructor brought it over or setChangeRequestedBy is called.
     */
    private long changeRequestedBy;

    private String changeRequestedByName;

    private int dataCheck;

    private DateTime deletedAt;

    /**
     * The builder, copy(), equals() and hashCode() never touch this field. It is kept only on the
     * object where setEngineId stored it.
     */
    private String engineId;

    private double distanceLastGpsKm;

    /**
     * Public and transient, so code can write it directly without going through setEndTimestamp,
     * and it is not serialized. getDurationUntil and calcDurationBetween cap their end at it.
     * setEndTimestamp, setEndTime and setCreatedTime all write it.
     */
    public transient DateTime endTimestamp;

    /**
     * A boxed Long, so it can be null. EqualsBuilder and HashCodeBuilder accept a null here
     * without throwing.
     */
    private Long eventSequenceIdentifier;

    /**
     * The start of the record. Because the field is public, direct writes skip setEventTime.
     * getCreatedTime, getStartTime and getWindowStart also read it. It is the first sort key in
     * compareChronologically, which needs it to be non-null.
     */
    public DateTime eventTime;

    /**
     * Public. isActiveDutyStatus dereferences it for Active records, and compareChronologically
     * uses it as the last tie-breaker.
     */
    public EventType eventType;

    private GpsSource gpsSource;

    /**
     * When true, getDurationUntil and calcDurationBetween remove agriculture time through the
     * remark calculator. setProcessed also writes this flag, and copy() does not carry it over.
     */
    private transient boolean isAgricultureException;

    /**
     * isSigned reads this flag, and setManual writes it.
     */
    private boolean isDiagnosticIndicator;

    /**
     * Gson reads and writes this under the JSON key driverEdit instead of the field name. isEdited
     * and setEdited alias it.
     */
    @SerializedName("driverEdit")
    private boolean isDriverEdit;

    /**
     * isDriving returns this flag.
     */
    private boolean isMalfunctionIndicator;

    /**
     * isPC and isPersonal read this flag, and setPC and setFirst write it.
     */
    private transient boolean isPersonalConveyance;

    /**
     * isYM and isFirst read this flag, and setYM and setReviewed write it.
     */
    private transient boolean isYardMoves;

    /**
     * copy(), equals() and hashCode() all leave this out.
     */
    private transient DateTime lastStateBorderCrossedTimestamp;

    private double latitude;

    private double longitude;

    /**
     * Set from outside. getViolation and setViolation alias it. copy() leaves it null, and
     * equals() ignores it.
     */
    private transient IDriverViolation nextViolation;

    /**
     * Three getters return this value (getOdometerKm, getOdometer and getHeading), and three
     * setters overwrite it (setOdometerKm, setOdometer and setHeading).
     */
    private double odometerKm;

    private OdometerSource odometerSource;

    /**
     * getParentUuid returns this value.
     */
    private UUID relatedUuid;

    private String shippingDocsManifestNo;

    private double speedKph;

    private State state;

    private String trailerNumbers;

    /**
     * Gson maps this to the JSON key userId. setEventId also overwrites it.
     */
    @SerializedName("userId")
    private long userServerId;

    private UUID uuid;

    /**
     * Public, and the second sort key in compareChronologically. A builder stamps it with the
     * builder's creation time unless the builder copied it from an existing record.
     */
    public DateTime validBeginTime;

    private DateTime validEndTime;

    /**
     * Gson maps this to the JSON key assetId. getAssetId, getVehicleId and their setters all share
     * this field.
     */
    @SerializedName("assetId")
    private long vehicleAssetId;

    /**
     * Starts as Kotlin's read-only empty list, so adding to the default throws
     * UnsupportedOperationException; callers assign a new list through the setter. The setter,
     * copy() and the builder all store the reference they are given instead of copying the list.
     */
    private List<Long> coDriverUserIds = CollectionsKt.emptyList();

    private List<String> coDriverUsernames = CollectionsKt.emptyList();

    /**
     * Defaults to a zero Duration, not null; equals() calls getMillis() on this value for both
     * records.
     */
    private Duration engineHours = new Duration(0L);

    /**
     * Here and for location, note, username and vin, an empty-string default means a record from
     * the no-arg constructor returns non-null text until a setter stores null.
     */
    private String editReason = "";

    private String location = "";

    private String note = "";

    /**
     * These defaults match the builder's, so both ways of creating a record start as Driver,
     * Active and AOBRD.
     */
    private RecordOrigin recordOrigin = RecordOrigin.Driver;

    private RecordStatus recordStatus = RecordStatus.Active;

    private RegulationMode regulationMode = RegulationMode.AOBRD;

    private String username = "";

    private String vin = "";

    /**
     * Defaults to true. The builder has no field for it, so every record made by build() has true
     * until setUseCycleReset is called. copy() carries the current value across.
     */
    private boolean useCycleReset = true;

    /**
     * getSpanDurationBetween sums these intervals. The default is a read-only empty list, replaced
     * through setAgricultureSpans or setDrivingIntervals; getIntervals also returns it.
     */
    private transient List<Interval> agricultureSpans = CollectionsKt.emptyList();

    /**
     * Each new record builds its own Calc when its fields are initialized. copy() puts whatever
     * getPrevious() returns on the source's calc here.
     */
    private transient ICalc calc = new Calc.Builder().build();

    /**
     * Starts at Duration.ZERO. getDrivingTime and setDrivingTime also reach it.
     */
    private transient Duration elapsedEngineHours = Duration.ZERO;

    /**
     * NaN means not yet set. Any comparison with NaN is false, so this must be tested with
     * Double.isNaN, not with ==. equals(), hashCode() and copy() leave it out.
     */
    private transient double endOdometerKm = Double.NaN;

    /**
     * Unlike agricultureSpans, the default here is a mutable ArrayList. setOffDutyIntervals also
     * replaces it, and copy() does not carry it over.
     */
    private transient List<Interval> personalUseSpanList = new ArrayList<>();

    /**
     * The field is final, so the set is changed in place through the live reference that
     * getRejectedByUserServerIds and getVehicleIds return. It keeps insertion order and drops
     * duplicate ids.
     */
    private final transient LinkedHashSet<Long> rejectedByUserServerIds;

    /**
     * isVbusConnected and isBefore search these intervals. setIntervals also replaces the list.
     */
    private transient List<Interval> vbusConnectionSpanList = new ArrayList<>();

    /**
     * getPendingIntervals returns this list, and setPendingIntervals replaces it.
     */
    private transient List<Interval> yardMovesSpanList = new ArrayList<>();

    /**
     * Creates the final set here; every other field takes its initializer. Gson uses this no-arg
     * constructor, so a deserialized record keeps these defaults for any field missing from the
     * JSON.
     */
    public DriverHistory() {
        this.rejectedByUserServerIds = new LinkedHashSet<>();
    }

    /**
     * Calls this() first so that the final set and all field defaults exist. It then copies each
     * builder value through the public setters. The builder holds no useCycleReset or engineId, so
     * those stay true and null, and every transient calculation field keeps its initializer.
     */
    private DriverHistory(Builder builder) {
        this();

        // These five values are inherited members. With a fresh builder they come out as version
        // 1, server id 0, a last-changed date at the epoch and rest state NONE.
        this.setId(builder.getId());
        this.setVersionNum(builder.getVersionNum());
        this.setServerId(builder.getServerId());
        this.setLastChangedDate(builder.getLastChangedDate());
        this.setRestState(builder.getRestState());
        this.setAutoEventEndTimestamp(builder.getAutoEventEndTimestamp());
        this.setCertificationCount(builder.getCertificationCount());
        this.setCertificationDate(builder.getCertificationDate());
        this.setChangeRequestedBy(builder.getChangeRequestedBy());
        this.setChangeRequestedByName(builder.getChangeRequestedByName());
        this.setCoDriverUserIds(builder.getCoDriverUserIds());
        this.setCoDriverUsernames(builder.getCoDriverUsernames());
        this.setDataCheck(builder.getDataCheck());
        this.setDiagnosticIndicator(builder.isDiagnosticIndicator());
        this.setDistanceLastGpsKm(builder.getDistanceLastGpsKm());
        this.setEditReason(builder.getEditReason());
        this.setEngineHours(builder.getEngineHours());
        this.setEventSequenceIdentifier(builder.getEventSequenceIdentifier());
        this.setEventTime(builder.getEventTime());
        this.setEventType(builder.getEventType());
        this.setGpsSource(builder.getGpsSource());
        this.setLatitude(builder.getLatitude());
        this.setLongitude(builder.getLongitude());
        this.setLocation(builder.getLocation());
        this.setMalfunctionIndicator(builder.isMalfunctionIndicator());
        this.setNote(builder.getNote());
        this.setOdometerKm(builder.getOdometerKm());
        this.setOdometerSource(builder.getOdometerSource());
        this.setRecordOrigin(builder.getRecordOrigin());
        this.setRecordStatus(builder.getRecordStatus());
        this.setRegulationMode(builder.getRegulationMode());
        this.setRelatedUuid(builder.getRelatedUuid());
        this.setShippingDocsManifestNo(builder.getShippingDocsManifestNo());
        this.setSpeedKph(builder.getSpeedKph());
        this.setState(builder.getState());
        this.setTrailerNumbers(builder.getTrailerNumbers());
        this.setUserServerId(builder.getUserServerId());
        this.setUsername(builder.getUsername());
        this.setVehicleAssetId(builder.getVehicleAssetId());
        this.setVin(builder.getVin());
        this.setDeletedAt(builder.getDeletedAt());
        this.setDriverEdit(builder.isDriverEdited());
        this.setUuid(builder.getUuid());
        this.setValidBeginTime(builder.getValidBeginTime());
        this.setValidEndTime(builder.getValidEndTime());
    }

    /**
     * Delegates to compareChronologically, so sorting records orders them by event time, then
     * valid-begin time, then event type.
     */
    @Override
    public int compareTo(IDriverHistory o) {
        return compareChronologically((IDriverHistory) o);
    }

    @Override
    public DateTime getAutoEventEndTimestamp() {
        return autoEventEndTimestamp;
    }

    @Override
    public void setAutoEventEndTimestamp(DateTime autoEventEndTimestamp) {
        this.autoEventEndTimestamp = autoEventEndTimestamp;
    }

    @Override
    public void setCertificationCount(int certificationCount) {
        this.certificationCount = certificationCount;
    }

    @Override
    public int getCertificationCount() {
        return certificationCount;
    }

    @Override
    public void setCertificationDate(LocalDate certificationDate) {
        this.certificationDate = certificationDate;
    }

    @Override
    public LocalDate getCertificationDate() {
        return certificationDate;
    }

    @Override
    public long getChangeRequestedBy() {
        return changeRequestedBy;
    }

    @Override
    public void setChangeRequestedBy(long changeRequestedBy) {
        this.changeRequestedBy = changeRequestedBy;
    }

    @Override
    public String getChangeRequestedByName() {
        return changeRequestedByName;
    }

    @Override
    public void setChangeRequestedByName(String changeRequestedByName) {
        this.changeRequestedByName = changeRequestedByName;
    }

    @Override
    public void setCoDriverUserIds(List<Long> coDriverUserIds) {
        this.coDriverUserIds = coDriverUserIds;
    }

    @Override
    public List<Long> getCoDriverUserIds() {
        return coDriverUserIds;
    }

    @Override
    public void setCoDriverUsernames(List<String> coDriverUsernames) {
        this.coDriverUsernames = coDriverUsernames;
    }

    @Override
    public List<String> getCoDriverUsernames() {
        return coDriverUsernames;
    }

    @Override
    public void setDataCheck(int dataCheck) {
        this.dataCheck = dataCheck;
    }

    @Override
    public int getDataCheck() {
        return dataCheck;
    }

    @Override
    public void setDiagnosticIndicator(boolean isDiagnosticIndicator) {
        this.isDiagnosticIndicator = isDiagnosticIndicator;
    }

    @Override
    public boolean isDiagnosticIndicator() {
        return isDiagnosticIndicator;
    }

    @Override
    public void setDistanceLastGpsKm(double distanceLastGpsKm) {
        this.distanceLastGpsKm = distanceLastGpsKm;
    }

    @Override
    public double getDistanceLastGpsKm() {
        return distanceLastGpsKm;
    }

    @Override
    public void setEngineHours(Duration engineHours) {
        this.engineHours = engineHours;
    }

    @Override
    public Duration getEngineHours() {
        return engineHours;
    }

    @Override
    public void setEditReason(String editReason) {
        this.editReason = editReason;
    }

    @Override
    public String getEditReason() {
        return editReason;
    }

    @Override
    public void setEventSequenceIdentifier(Long eventSequenceIdentifier) {
        this.eventSequenceIdentifier = eventSequenceIdentifier;
    }

    @Override
    public Long getEventSequenceIdentifier() {
        return eventSequenceIdentifier;
    }

    @Override
    public void setEventTime(DateTime eventTime) {
        this.eventTime = eventTime;
    }

    @Override
    public DateTime getEventTime() {
        return eventTime;
    }

    @Override
    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    @Override
    public void setGpsSource(GpsSource gpsSource) {
        this.gpsSource = gpsSource;
    }

    @Override
    public GpsSource getGpsSource() {
        return gpsSource;
    }

    @Override
    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setMalfunctionIndicator(boolean isMalfunctionIndicator) {
        this.isMalfunctionIndicator = isMalfunctionIndicator;
    }

    @Override
    public boolean isMalfunctionIndicator() {
        return isMalfunctionIndicator;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setOdometerKm(double odometerKm) {
        this.odometerKm = odometerKm;
    }

    @Override
    public double getOdometerKm() {
        return odometerKm;
    }

    @Override
    public void setOdometerSource(OdometerSource odometerSource) {
        this.odometerSource = odometerSource;
    }

    @Override
    public OdometerSource getOdometerSource() {
        return odometerSource;
    }

    @Override
    public void setRecordOrigin(RecordOrigin recordOrigin) {
        this.recordOrigin = recordOrigin;
    }

    @Override
    public RecordOrigin getRecordOrigin() {
        return recordOrigin;
    }

    @Override
    public void setRecordStatus(RecordStatus recordStatus) {
        this.recordStatus = recordStatus;
    }

    @Override
    public RecordStatus getRecordStatus() {
        return recordStatus;
    }

    @Override
    public void setRegulationMode(RegulationMode regulationMode) {
        this.regulationMode = regulationMode;
    }

    @Override
    public RegulationMode getRegulationMode() {
        return regulationMode;
    }

    @Override
    public void setRelatedUuid(UUID relatedUuid) {
        this.relatedUuid = relatedUuid;
    }

    @Override
    public UUID getRelatedUuid() {
        return relatedUuid;
    }

    @Override
    public void setShippingDocsManifestNo(String shippingDocsManifestNo) {
        this.shippingDocsManifestNo = shippingDocsManifestNo;
    }

    @Override
    public String getShippingDocsManifestNo() {
        return shippingDocsManifestNo;
    }

    @Override
    public double getSpeedKph() {
        return speedKph;
    }

    @Override
    public void setSpeedKph(double speedKph) {
        this.speedKph = speedKph;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void setState(State state) {
        this.state = state;
    }

    @Override
    public String getTrailerNumbers() {
        return trailerNumbers;
    }

    @Override
    public void setTrailerNumbers(String trailerNumbers) {
        this.trailerNumbers = trailerNumbers;
    }

    @Override
    public long getUserServerId() {
        return userServerId;
    }

    @Override
    public void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public long getVehicleAssetId() {
        return vehicleAssetId;
    }

    @Override
    public void setVehicleAssetId(long vehicleAssetId) {
        this.vehicleAssetId = vehicleAssetId;
    }

    @Override
    public String getVin() {
        return vin;
    }

    @Override
    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public boolean isUseCycleReset() {
        return useCycleReset;
    }

    @Override
    public void setUseCycleReset(boolean useCycleReset) {
        this.useCycleReset = useCycleReset;
    }

    @Override
    public String getEngineId() {
        return engineId;
    }

    @Override
    public void setEngineId(String engineId) {
        this.engineId = engineId;
    }

    public DateTime getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(DateTime deletedAt) {
        this.deletedAt = deletedAt;
    }

    @Override
    public boolean isDriverEdit() {
        return isDriverEdit;
    }

    @Override
    public void setDriverEdit(boolean isDriverEdit) {
        this.isDriverEdit = isDriverEdit;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public DateTime getValidBeginTime() {
        return validBeginTime;
    }

    @Override
    public void setValidBeginTime(DateTime validBeginTime) {
        this.validBeginTime = validBeginTime;
    }

    @Override
    public DateTime getValidEndTime() {
        return validEndTime;
    }

    @Override
    public void setValidEndTime(DateTime validEndTime) {
        this.validEndTime = validEndTime;
    }

    @Override
    public double getAccumulatedOdometerKm() {
        return accumulatedOdometerKm;
    }

    @Override
    public void setAccumulatedOdometerKm(double accumulatedOdometerKm) {
        this.accumulatedOdometerKm = accumulatedOdometerKm;
    }

    @Override
    public boolean isAgricultureException() {
        return isAgricultureException;
    }

    @Override
    public void setAgricultureException(boolean isAgricultureException) {
        this.isAgricultureException = isAgricultureException;
    }

    @Override
    public List<Interval> getAgricultureSpans() {
        return agricultureSpans;
    }

    @Override
    public void setAgricultureSpans(List<Interval> agricultureSpans) {
        this.agricultureSpans = agricultureSpans;
    }

    @Override
    public ICalc getCalc() {
        return calc;
    }

    @Override
    public void setCalc(ICalc calc) {
        this.calc = calc;
    }

    @Override
    public Duration getCanDoubleDip() {
        return canDoubleDip;
    }

    @Override
    public void setCanDoubleDip(Duration canDoubleDip) {
        this.canDoubleDip = canDoubleDip;
    }

    @Override
    public Duration getElapsedEngineHours() {
        return elapsedEngineHours;
    }

    @Override
    public void setElapsedEngineHours(Duration elapsedEngineHours) {
        this.elapsedEngineHours = elapsedEngineHours;
    }

    @Override
    public double getEndOdometerKm() {
        return endOdometerKm;
    }

    @Override
    public void setEndOdometerKm(double endOdometerKm) {
        this.endOdometerKm = endOdometerKm;
    }

    @Override
    public DateTime getEndTimestamp() {
        return endTimestamp;
    }

    @Override
    public void setEndTimestamp(DateTime endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    @Override
    public boolean isPC() {
        return isPersonalConveyance;
    }

    @Override
    public void setPC(boolean isPersonalConveyance) {
        this.isPersonalConveyance = isPersonalConveyance;
    }

    @Override
    public boolean isYM() {
        return isYardMoves;
    }

    @Override
    public void setYM(boolean isYardMoves) {
        this.isYardMoves = isYardMoves;
    }

    @Override
    public DateTime getLastStateBorderCrossedTimestamp() {
        return lastStateBorderCrossedTimestamp;
    }

    @Override
    public void setLastStateBorderCrossedTimestamp(DateTime lastStateBorderCrossedTimestamp) {
        this.lastStateBorderCrossedTimestamp = lastStateBorderCrossedTimestamp;
    }

    @Override
    public void setNextViolation(IDriverViolation nextViolation) {
        this.nextViolation = nextViolation;
    }

    @Override
    public IDriverViolation getNextViolation() {
        return nextViolation;
    }

    @Override
    public List<Interval> getPersonalUseSpanList() {
        return personalUseSpanList;
    }

    @Override
    public void setPersonalUseSpanList(List<Interval> personalUseSpanList) {
        this.personalUseSpanList = personalUseSpanList;
    }

    @Override
    public LinkedHashSet<Long> getRejectedByUserServerIds() {
        return rejectedByUserServerIds;
    }

    @Override
    public List<Interval> getVbusConnectionSpanList() {
        return vbusConnectionSpanList;
    }

    @Override
    public void setVbusConnectionSpanList(List<Interval> vbusConnectionSpanList) {
        this.vbusConnectionSpanList = vbusConnectionSpanList;
    }

    @Override
    public List<Interval> getYardMovesSpanList() {
        return yardMovesSpanList;
    }

    @Override
    public void setYardMovesSpanList(List<Interval> yardMovesSpanList) {
        this.yardMovesSpanList = yardMovesSpanList;
    }

    /**
     * Measures from eventTime up to the cap that minDateTime computes from the requested instant
     * and endTimestamp. Without the agriculture flag it returns that Duration directly, which is
     * negative if the cap is before eventTime. With the flag it builds an Interval, whose
     * constructor throws IllegalArgumentException if the end is before the start, and hands it to
     * the remark calculator.
     */
    @Override
    public Duration getDurationUntil(DateTime instant) {
        // Example: eventTime 08:00, endTimestamp 10:00, instant 09:30. If minDateTime yields
        // 09:30, an unflagged record returns 90 minutes; with instant 11:00 it would return 120
        // minutes.
        DateTime min = DateTimeExtensionsKt.minDateTime(instant, this.getEndTimestamp());

        // Joda treats a null instant as the current time, so a null eventTime or a null cap
        // measures from or to now instead of failing here.
        Duration duration = new Duration(this.getEventTime(), min);
        if (!this.isAgricultureException()) {
            return duration;
        } else {
            // agriculture exemption spans are left out of the duration
            RemarkIntervalCalculator remarkIntervalCalculator = RemarkIntervalCalculator.INSTANCE;
            return remarkIntervalCalculator.getDurationExcludingRemarks(this, new Interval(this.getEventTime(), min));
        }
    }

    /**
     * Sums how much of the agriculture spans falls inside from..to, in two passes. The first pass
     * keeps the spans that overlap the range; the second adds each kept span after clipping it to
     * the range. Joda's overlaps is false for a span that only touches the range at an endpoint,
     * so such a span adds nothing. Unlike the two other duration methods, this one ignores both
     * the agriculture flag and endTimestamp.
     */
    @Override
    public Duration getSpanDurationBetween(DateTime from, DateTime to) {
        List<Interval> span = new ArrayList<>();
        // Builds a new Interval for each span, and that constructor throws if to is before from.
        // With no spans the loop body never runs, no exception is thrown, and the result is zero.
        for (Interval interval : this.getAgricultureSpans()) {
            if (new Interval(from, to).overlaps(interval)) {
                span.add(interval);
            }
        }

        // sum of the parts of the overlapping spans that lie within [from, to]
        Duration sum = Duration.ZERO;
        // Spans that overlap each other are each added in full, so time they share is counted once
        // per span.
        for (Interval interval : span) {
            // The clipped start is the later of from and the span start, as chosen by maxOf.
            // Example: range 10:00–14:00 with spans 09:00–11:00 and 13:00–15:00 gives starts 10:00
            // and 13:00.
            ReadableInstant spanStart = (ReadableInstant) kotlin.comparisons.ComparisonsKt.maxOf(from, interval.getStart());
            // In the same example, if minDateTime yields the earlier of to and the span end, the
            // ends are 11:00 and 14:00, so the sum is one hour plus one hour, which is two hours.
            DateTime spanEnd = DateTimeExtensionsKt.minDateTime(to, interval.getEnd());
            sum = sum.plus(new Duration(spanStart, spanEnd));
        }

        return sum;
    }

    /**
     * Works like getDurationUntil but with a start chosen by the caller. The range runs from from
     * to the cap that minDateTime gives for to and endTimestamp, and agriculture time is removed
     * when the flag is set. If from is later than the cap, the result is a negative Duration
     * without the flag, and an exception from the Interval constructor with it.
     */
    @Override
    public Duration calcDurationBetween(DateTime from, DateTime to) {
        DateTime endLimited = DateTimeExtensionsKt.minDateTime(to, this.getEndTimestamp());

        Duration duration = new Duration(from, endLimited);
        if (!this.isAgricultureException()) {
            return duration;
        } else {
            RemarkIntervalCalculator remarkIntervalCalculator = RemarkIntervalCalculator.INSTANCE;
            return remarkIntervalCalculator.getDurationExcludingRemarks(this, new Interval(from, endLimited));
        }
    }

    /**
     * For any status other than Active, the && stops before getEventType(). A null event type is
     * therefore tolerated on other records but throws NullPointerException on an Active one.
     * isProcessed returns this same result.
     */
    @Override
    public boolean isActiveDutyStatus() {
        return this.getRecordStatus() == RecordStatus.Active && this.getEventType().getAffectsDutyStatus();
    }

    /**
     * Scans the spans one by one. Joda's contains includes a span's start and excludes its end,
     * and treats a null instant as now. An empty list gives false.
     */
    @Override
    public boolean isVbusConnected(DateTime instant) {
        for (Interval interval : this.getVbusConnectionSpanList()) {
            if (interval.contains(instant)) {
                return true;
            }
        }

        return false;
    }

    // The interface's names for the members above, as its callers use them

    @Override
    public String getRecordLabel() {
        // Returns the note. setComment writes the same field, and the builder's recordLabel sets
        // it before build().
        return getNote();
    }

    @Override
    public void setComment(String comment) {
        setNote(comment);
    }

    /**
     * Returns the location text, which the builder's description and location setters fill.
     */
    @Override
    public String getDescription() {
        return getLocation();
    }

    /**
     * getAssetId, setAssetId, getVehicleId and setVehicleId all reach the vehicle asset id.
     */
    @Override
    public long getAssetId() {
        return getVehicleAssetId();
    }

    @Override
    public void setAssetId(long assetId) {
        setVehicleAssetId(assetId);
    }

    @Override
    public Long getVehicleId() {
        return getVehicleAssetId();
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException. getVehicleId boxes the
     * stored long, so it never returns null.
     */
    @Override
    public void setVehicleId(Long vehicleId) {
        setVehicleAssetId(vehicleId);
    }

    /**
     * Returns the RecordOrigin enum, while setOrigin takes a String and writes username. A value
     * set through setOrigin is read back through getUsername, not getOrigin.
     */
    @Override
    public RecordOrigin getOrigin() {
        return getRecordOrigin();
    }

    /**
     * The driver's name; a reassigned record takes the co-driver's name here.
     */
    @Override
    public void setOrigin(String origin) {
        setUsername(origin);
    }

    /**
     * Overwrites userServerId, the value serialized under the JSON key userId.
     */
    @Override
    public void setEventId(long eventId) {
        setUserServerId(eventId);
    }

    /**
     * End of an automatic record (driving while moving); null while it lasts.
     */
    @Override
    public DateTime getPreviousTime() {
        return getAutoEventEndTimestamp();
    }

    @Override
    public boolean isEdited() {
        return isDriverEdit();
    }

    @Override
    public void setEdited(boolean edited) {
        setDriverEdit(edited);
    }

    @Override
    public UUID getParentUuid() {
        return getRelatedUuid();
    }

    /**
     * Reads eventTime, while setCreatedTime writes endTimestamp. A value set through
     * setCreatedTime is read back through getEndTime or getEndTimestamp, not here.
     */
    @Override
    public DateTime getCreatedTime() {
        return getEventTime();
    }

    /**
     * Changes the end of the record and leaves eventTime alone, so it also changes the cap used by
     * getDurationUntil and calcDurationBetween.
     */
    @Override
    public void setCreatedTime(DateTime createdTime) {
        setEndTimestamp(createdTime);
    }

    @Override
    public DateTime getStartTime() {
        return getEventTime();
    }

    @Override
    public void setStartTime(DateTime startTime) {
        setEventTime(startTime);
    }

    /**
     * Returns the same value as getStartTime and getCreatedTime. The builder's windowStart and
     * timestamp set it before build().
     */
    @Override
    public DateTime getWindowStart() {
        return getEventTime();
    }

    @Override
    public DateTime getEndTime() {
        return getEndTimestamp();
    }

    @Override
    public void setEndTime(DateTime endTime) {
        setEndTimestamp(endTime);
    }

    /**
     * Computed from record status and event type, not stored. setProcessed writes the agriculture
     * flag instead, which changes what getDurationUntil and calcDurationBetween return.
     */
    @Override
    public boolean isProcessed() {
        return isActiveDutyStatus();
    }

    @Override
    public void setProcessed(boolean processed) {
        setAgricultureException(processed);
    }

    @Override
    public boolean isPersonal() {
        return isPC();
    }

    /**
     * setFirst writes the flag that isPC and isPersonal read. isFirst reads the other flag, which
     * setReviewed and setYM write.
     */
    @Override
    public void setFirst(boolean first) {
        setPC(first);
    }

    @Override
    public boolean isFirst() {
        return isYM();
    }

    @Override
    public void setReviewed(boolean reviewed) {
        setYM(reviewed);
    }

    /**
     * getIntervals returns the agriculture spans, which setDrivingIntervals replaces. setIntervals
     * replaces the vbus connection spans instead, so getIntervals does not return what
     * setIntervals stored.
     */
    @Override
    public List<Interval> getIntervals() {
        return getAgricultureSpans();
    }

    @Override
    public void setDrivingIntervals(List<Interval> drivingIntervals) {
        setAgricultureSpans(drivingIntervals);
    }

    @Override
    public void setIntervals(List<Interval> intervals) {
        setVbusConnectionSpanList(intervals);
    }

    /**
     * Replaces the personal use span list, which no getter on this class other than
     * getPersonalUseSpanList returns.
     */
    @Override
    public void setOffDutyIntervals(List<Interval> offDutyIntervals) {
        setPersonalUseSpanList(offDutyIntervals);
    }

    @Override
    public List<Interval> getPendingIntervals() {
        return getYardMovesSpanList();
    }

    @Override
    public void setPendingIntervals(List<Interval> pendingIntervals) {
        setYardMovesSpanList(pendingIntervals);
    }

    /**
     * Returns the transient elapsedEngineHours value, not the stored engineHours that equals()
     * compares through getMillis.
     */
    @Override
    public Duration getDrivingTime() {
        return getElapsedEngineHours();
    }

    @Override
    public void setDrivingTime(Duration drivingTime) {
        setElapsedEngineHours(drivingTime);
    }

    /**
     * A negative remaining time under the Canadian daily off-duty rule, deferred to the next day.
     */
    @Override
    public void setElapsed(Duration elapsed) {
        setCanDoubleDip(elapsed);
    }

    @Override
    public double getOdometer() {
        return getOdometerKm();
    }

    @Override
    public void setOdometer(double odometer) {
        setOdometerKm(odometer);
    }

    @Override
    public double getSpeed() {
        return getSpeedKph();
    }

    @Override
    public void setSpeed(double speed) {
        setSpeedKph(speed);
    }

    /**
     * Returns odometerKm, the same value as getOdometer. setHeading overwrites it.
     */
    @Override
    public double getHeading() {
        return getOdometerKm();
    }

    @Override
    public void setHeading(double heading) {
        setOdometerKm(heading);
    }

    /**
     * Returns the live rejected-by set. Adding ids through this name changes what equals() and
     * hashCode() see.
     */
    @Override
    public LinkedHashSet<Long> getVehicleIds() {
        return getRejectedByUserServerIds();
    }

    @Override
    public IDriverViolation getViolation() {
        return getNextViolation();
    }

    @Override
    public void setViolation(IDriverViolation violation) {
        setNextViolation(violation);
    }

    /**
     * getIndex and getSequence both read certificationCount, and setIndex writes it.
     */
    @Override
    public int getIndex() {
        return getCertificationCount();
    }

    @Override
    public void setIndex(int index) {
        setCertificationCount(index);
    }

    @Override
    public int getSequence() {
        return getCertificationCount();
    }

    @Override
    public LocalDate getDate() {
        return getCertificationDate();
    }

    @Override
    public void setDate(LocalDate date) {
        setCertificationDate(date);
    }

    /**
     * getLinkedIds, getTags and their setters pass the co-driver id and name lists by reference,
     * so changes through one name show through the other.
     */
    @Override
    public List<Long> getLinkedIds() {
        return getCoDriverUserIds();
    }

    @Override
    public void setLinkedIds(List<Long> linkedIds) {
        setCoDriverUserIds(linkedIds);
    }

    @Override
    public List<String> getTags() {
        return getCoDriverUsernames();
    }

    @Override
    public void setTags(List<String> tags) {
        setCoDriverUsernames(tags);
    }

    /**
     * Reads the malfunction indicator. isSigned and setManual share the diagnostic indicator.
     */
    @Override
    public boolean isDriving() {
        return isMalfunctionIndicator();
    }

    @Override
    public boolean isSigned() {
        return isDiagnosticIndicator();
    }

    /**
     * Missing required data marks the record with the data diagnostic indicator.
     */
    @Override
    public void setManual(boolean manual) {
        setDiagnosticIndicator(manual);
    }

    /**
     * Returns whether the time falls inside a vbus connection span; it does not compare the time
     * with eventTime.
     */
    @Override
    public boolean isBefore(DateTime time) {
        return isVbusConnected(time);
    }

    @Override
    public Duration calcDuration(DateTime endTime) {
        return getDurationUntil(endTime);
    }

    /**
     * Passes endTimestamp as the instant, so both the requested end and the cap come from
     * endTimestamp. The result is eventTime to that end, minus agriculture time when the flag is
     * set.
     */
    @Override
    public Duration getDuration() {
        return calcDuration(getEndTime());
    }

    /**
     * Returns the agriculture-span sum from getSpanDurationBetween, which ignores the agriculture
     * flag.
     */
    @Override
    public Duration calcAgDurationWithinRange(DateTime start, DateTime end) {
        return getSpanDurationBetween(start, end);
    }

    /**
     * Compares three keys in order: eventTime, then validBeginTime, then EventType's own
     * compareTo. Example: two records both at 08:00 with valid-begin times 08:05 and 08:10 compare
     * negative, so the 08:05 record sorts first. Event type decides only when both times match.
     * eventTime and validBeginTime must be non-null on both records, because Joda's compareTo
     * dereferences its argument.
     */
    public int compareChronologically(IDriverHistory other) {
        int startTimeCompare = this.getEventTime().compareTo(other.getEventTime());
        if (startTimeCompare != 0) {
            return startTimeCompare;
        } else {
            int validBeginTimeCompare = this.getValidBeginTime().compareTo(other.getValidBeginTime());
            if (validBeginTimeCompare == 0) {
                // If all three keys tie, the result is 0, and sorted collections such as TreeSet
                // treat the two records as one.
                validBeginTimeCompare = this.getEventType().compareTo(other.getEventType());
                return validBeginTimeCompare;
            } else {
                return validBeginTimeCompare;
            }
        }
    }

    /**
     * Builds a fresh record through the no-arg constructor and copies fields one by one.
     * References are shared, not duplicated; Joda DateTime and Duration are immutable, so only the
     * shared co-driver lists can change under both records. The copy does not receive engineId,
     * the agriculture flag and spans, canDoubleDip, endOdometerKm, the border-crossing time,
     * nextViolation or the three other span lists, so those keep their defaults.
     */
    @Override
    public IDriverHistory copy() {
        DriverHistory history = new DriverHistory();
        history.setId(this.getId());
        history.setServerId(this.getServerId());
        history.setLastChangedDate(this.getLastChangedDate());
        history.setRestState(this.getRestState());
        history.setVersionNum(this.getVersionNum());
        history.setAutoEventEndTimestamp(this.getAutoEventEndTimestamp());
        history.setCertificationCount(this.getCertificationCount());
        history.setCertificationDate(this.getCertificationDate());
        history.setChangeRequestedBy(this.getChangeRequestedBy());
        history.setChangeRequestedByName(this.getChangeRequestedByName());
        history.setCoDriverUserIds(this.getCoDriverUserIds());
        history.setCoDriverUsernames(this.getCoDriverUsernames());
        history.setDataCheck(this.getDataCheck());
        history.setDiagnosticIndicator(this.isDiagnosticIndicator());
        history.setDistanceLastGpsKm(this.getDistanceLastGpsKm());
        history.setEditReason(this.getEditReason());
        history.setEngineHours(this.getEngineHours());
        history.setEventSequenceIdentifier(this.getEventSequenceIdentifier());
        history.setEventTime(this.getEventTime());
        history.setEventType(this.getEventType());
        history.setState(this.getState());
        history.setGpsSource(this.getGpsSource());
        history.setLocation(this.getLocation());
        history.setLatitude(this.getLatitude());
        history.setLongitude(this.getLongitude());
        history.setMalfunctionIndicator(this.isMalfunctionIndicator());
        history.setNote(this.getNote());
        history.setOdometerKm(this.getOdometerKm());
        history.setOdometerSource(this.getOdometerSource());
        history.setRecordOrigin(this.getRecordOrigin());
        history.setRecordStatus(this.getRecordStatus());
        history.setRegulationMode(this.getRegulationMode());
        history.setRelatedUuid(this.getRelatedUuid());
        history.setUserServerId(this.getUserServerId());
        history.setUsername(this.getUsername());
        history.setShippingDocsManifestNo(this.getShippingDocsManifestNo());
        history.setSpeedKph(this.getSpeedKph());
        history.setTrailerNumbers(this.getTrailerNumbers());
        history.setVehicleAssetId(this.getVehicleAssetId());
        history.setVin(this.getVin());
        history.setUseCycleReset(this.isUseCycleReset());
        history.setDeletedAt(this.getDeletedAt());
        history.setDriverEdit(this.isDriverEdit());
        history.setValidBeginTime(this.getValidBeginTime());
        history.setValidEndTime(this.getValidEndTime());
        history.setUuid(this.getUuid());
        history.setAccumulatedOdometerKm(this.getAccumulatedOdometerKm());
        // The copy receives getCalc().getPrevious(), not the calc itself. Since equals() compares
        // calc, a copy need not equal its source.
        history.setCalc(this.getCalc().getPrevious());
        history.setElapsedEngineHours(this.getElapsedEngineHours());
        history.setEndTimestamp(this.getEndTimestamp());
        history.setPC(this.isPC());
        history.setYM(this.isYM());
        // The field is final, so the copy's own set is filled rather than assigned. Later changes
        // to either set do not reach the other.
        history.getRejectedByUserServerIds().addAll(this.getRejectedByUserServerIds());
        return history;
    }

    /**
     * Requires the other object to be a DriverHistory whose superclass fields match, then compares
     * the stored and transient fields with EqualsBuilder. Doubles are compared by bit pattern, so
     * NaN equals NaN while 0.0 and -0.0 differ. Joda DateTime equality also compares chronology,
     * so the same instant in two time zones counts as different. engineId, the agriculture flag
     * and spans, canDoubleDip, endOdometerKm, the border-crossing time, nextViolation and three
     * span lists are not compared.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DriverHistory)) {
            return false;
        } else if (!super.equals(other)) {
            return false;
        } else {
            EqualsBuilder builder = new EqualsBuilder();

            builder.append(this.getAutoEventEndTimestamp(), ((DriverHistory) other).getAutoEventEndTimestamp());
            builder.append(this.getCertificationCount(), ((DriverHistory) other).getCertificationCount());
            builder.append(this.getCertificationDate(), ((DriverHistory) other).getCertificationDate());
            builder.append(this.getChangeRequestedBy(), ((DriverHistory) other).getChangeRequestedBy());
            builder.append(this.getChangeRequestedByName(), ((DriverHistory) other).getChangeRequestedByName());
            builder.append(this.getCoDriverUserIds(), ((DriverHistory) other).getCoDriverUserIds());
            builder.append(this.getCoDriverUsernames(), ((DriverHistory) other).getCoDriverUsernames());
            builder.append(this.getDataCheck(), ((DriverHistory) other).getDataCheck());
            builder.append(this.isDiagnosticIndicator(), ((DriverHistory) other).isDiagnosticIndicator());
            builder.append(this.getDistanceLastGpsKm(), ((DriverHistory) other).getDistanceLastGpsKm());
            builder.append(this.getEditReason(), ((DriverHistory) other).getEditReason());
            // getMillis is called on both engineHours values, so either one being null throws
            // NullPointerException.
            builder.append(this.getEngineHours().getMillis(), ((DriverHistory) other).getEngineHours().getMillis());
            builder.append(this.getEventSequenceIdentifier(), ((DriverHistory) other).getEventSequenceIdentifier());
            builder.append(this.getEventTime(), ((DriverHistory) other).getEventTime());
            builder.append(this.getEventType(), ((DriverHistory) other).getEventType());
            builder.append(this.getState(), ((DriverHistory) other).getState());
            builder.append(this.getGpsSource(), ((DriverHistory) other).getGpsSource());
            builder.append(this.getLocation(), ((DriverHistory) other).getLocation());
            builder.append(this.getLatitude(), ((DriverHistory) other).getLatitude());
            builder.append(this.getLongitude(), ((DriverHistory) other).getLongitude());
            builder.append(this.isMalfunctionIndicator(), ((DriverHistory) other).isMalfunctionIndicator());
            builder.append(this.getNote(), ((DriverHistory) other).getNote());
            builder.append(this.getOdometerKm(), ((DriverHistory) other).getOdometerKm());
            builder.append(this.getOdometerSource(), ((DriverHistory) other).getOdometerSource());
            builder.append(this.getRecordOrigin(), ((DriverHistory) other).getRecordOrigin());
            builder.append(this.getRecordStatus(), ((DriverHistory) other).getRecordStatus());
            builder.append(this.getRegulationMode(), ((DriverHistory) other).getRegulationMode());
            builder.append(this.getRelatedUuid(), ((DriverHistory) other).getRelatedUuid());
            builder.append(this.getShippingDocsManifestNo(), ((DriverHistory) other).getShippingDocsManifestNo());
            builder.append(this.getSpeedKph(), ((DriverHistory) other).getSpeedKph());
            builder.append(this.getTrailerNumbers(), ((DriverHistory) other).getTrailerNumbers());
            builder.append(this.getUserServerId(), ((DriverHistory) other).getUserServerId());
            builder.append(this.getUsername(), ((DriverHistory) other).getUsername());
            builder.append(this.getVehicleAssetId(), ((DriverHistory) other).getVehicleAssetId());
            builder.append(this.getVin(), ((DriverHistory) other).getVin());
            builder.append(this.isUseCycleReset(), ((DriverHistory) other).isUseCycleReset());
            builder.append(this.isDriverEdit(), ((DriverHistory) other).isDriverEdit());
            builder.append(this.getDeletedAt(), ((DriverHistory) other).getDeletedAt());
            builder.append(this.getValidBeginTime(), ((DriverHistory) other).getValidBeginTime());
            builder.append(this.getValidEndTime(), ((DriverHistory) other).getValidEndTime());
            builder.append(this.getUuid(), ((DriverHistory) other).getUuid());
            // Repeats the superclass check that already passed above, so it cannot change the
            // result at this point.
            builder.appendSuper(super.equals(other));
            builder.append(this.getAccumulatedOdometerKm(), ((DriverHistory) other).getAccumulatedOdometerKm());
            builder.append(this.getElapsedEngineHours(), ((DriverHistory) other).getElapsedEngineHours());
            builder.append(this.getEndTimestamp(), ((DriverHistory) other).getEndTimestamp());
            builder.append(this.isPC(), ((DriverHistory) other).isPC());
            builder.append(this.isYM(), ((DriverHistory) other).isYM());
            // Compares calc through its own equals, so two records whose calcs were built
            // separately are equal only if that equals says so.
            builder.append(this.getCalc(), ((DriverHistory) other).getCalc());
            // The set is compared with its own equals, which ignores insertion order.
            builder.append(this.getRejectedByUserServerIds(), ((DriverHistory) other).getRejectedByUserServerIds());
            return builder.build();
        }
    }

    /**
     * Seeds with 17 and multiplies by 31 for each appended value, mixing in the superclass hash
     * twice and the same fields that equals() compares, including editReason and engineHours.
     * Because the hash covers mutable fields, changing a record while it sits in a HashSet or
     * serves as a HashMap key leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);

        return builder.appendSuper(super.hashCode()).append(this.getAutoEventEndTimestamp()).append(this.getCertificationCount())
                .append(this.getCertificationDate()).append(this.getChangeRequestedBy())
                .append(this.getChangeRequestedByName()).append(this.getCoDriverUserIds()).append(this.getCoDriverUsernames())
                .append(this.getDataCheck()).append(this.isDiagnosticIndicator()).append(this.getDistanceLastGpsKm())
                .append(this.getEngineHours()).append(this.getEventSequenceIdentifier())
                .append(this.getEventTime()).append(this.getEventType()).append(this.getState()).append(this.getGpsSource())
                .append(this.getLocation()).append(this.getLatitude()).append(this.getLongitude()).append(this.isMalfunctionIndicator())
                .append(this.getNote()).append(this.getOdometerKm()).append(this.getOdometerSource())
                .append(this.getRecordOrigin()).append(this.getRecordStatus()).append(this.getRegulationMode())
                .append(this.getRelatedUuid()).append(this.getShippingDocsManifestNo()).append(this.getSpeedKph())
                .append(this.getTrailerNumbers()).append(this.getUserServerId()).append(this.getUsername()).append(this.getVehicleAssetId())
                .append(this.getVin()).append(this.getEditReason()).append(this.isUseCycleReset()).append(this.getDeletedAt())
                .append(this.isDriverEdit()).append(this.getUuid()).append(this.getValidBeginTime())
                .append(this.getValidEndTime()).appendSuper(super.hashCode()).append(this.getAccumulatedOdometerKm())
                .append(this.getElapsedEngineHours()).append(this.getEndTimestamp()).append(this.isPC())
                .append(this.isYM()).append(this.getCalc()).append(this.getRejectedByUserServerIds()).build();
    }

    /**
     * Collects values for one record and hands them to the private constructor on build(). The
     * builder keeps its state after build(), so each further call makes another record from the
     * same values. Lists go through by reference.
     */
    public static final class Builder {
        private long id;

        /**
         * The defaults for a new record are version 1, server id 0, last change at the epoch and
         * rest state NONE. No setter exists for these, so only the copying constructor changes
         * them.
         */
        private long versionNum = 1L;

        private long serverId;

        private DateTime lastChangedDate = new DateTime(0L);

        private RestState restState = RestState.NONE;

        private DateTime autoEventEndTimestamp;

        private int certificationCount;

        private LocalDate certificationDate;

        private long changeRequestedBy;

        private String changeRequestedByName;

        private List<Long> coDriverUserIds = CollectionsKt.emptyList();

        private List<String> coDriverUsernames = CollectionsKt.emptyList();

        private int dataCheck;

        private boolean diagnosticIndicator;

        private double distanceLastGpsKm;

        private String editReason = "";

        private Duration engineHours = new Duration(0L);

        private Long eventSequenceIdentifier;

        /**
         * Public, and also settable through a void setter and several fluent ones. build() does
         * not check for null, so a record built without a value has a null eventTime.
         */
        public DateTime eventTime;

        public EventType eventType;

        private GpsSource gpsSource;

        private double latitude;

        private double longitude;

        /**
         * Starts empty, and setLocation ignores null, so the fluent setters never make this null.
         * The copying constructor assigns it directly and can store null.
         */
        private String location = "";

        private boolean malfunctionIndicator;

        private String note = "";

        private double odometerKm;

        private OdometerSource odometerSource;

        private RecordOrigin recordOrigin = RecordOrigin.Driver;

        private RecordStatus recordStatus = RecordStatus.Active;

        private RegulationMode regulationMode = RegulationMode.AOBRD;

        private UUID relatedUuid;

        private String shippingDocsManifestNo;

        private double speedKph;

        private State state;

        private String trailerNumbers;

        private long userServerId;

        private String username = "";

        private long vehicleAssetId;

        private String vin = "";

        private DateTime deletedAt;

        private boolean driverEdited;

        private UUID uuid;

        /**
         * Captured when the builder is created, not when build() runs, so reusing one builder
         * gives every record the same time. No setter changes it; only the copying constructor
         * replaces it.
         */
        private DateTime validBeginTime = DateTime.now();

        private DateTime validEndTime;

        public Builder() {
        }

        /**
         * Copies every builder field from an existing record, sharing its lists and assigning
         * strings as they are, including null. Values the builder has no field for are not carried
         * over, so build() resets them to defaults: engineId, useCycleReset and all transient
         * calculation state.
         */
        public Builder(IDriverHistory h) {
            id = h.getId();
            versionNum = h.getVersionNum();
            serverId = h.getServerId();
            lastChangedDate = h.getLastChangedDate();
            restState = h.getRestState();
            autoEventEndTimestamp = h.getAutoEventEndTimestamp();
            certificationCount = h.getCertificationCount();
            certificationDate = h.getCertificationDate();
            changeRequestedBy = h.getChangeRequestedBy();
            changeRequestedByName = h.getChangeRequestedByName();
            coDriverUserIds = h.getCoDriverUserIds();
            coDriverUsernames = h.getCoDriverUsernames();
            dataCheck = h.getDataCheck();
            diagnosticIndicator = h.isDiagnosticIndicator();
            distanceLastGpsKm = h.getDistanceLastGpsKm();
            editReason = h.getEditReason();
            engineHours = h.getEngineHours();
            eventSequenceIdentifier = h.getEventSequenceIdentifier();
            eventTime = h.getEventTime();
            eventType = h.getEventType();
            state = h.getState();
            gpsSource = h.getGpsSource();
            latitude = h.getLatitude();
            longitude = h.getLongitude();
            location = h.getLocation();
            malfunctionIndicator = h.isMalfunctionIndicator();
            odometerKm = h.getOdometerKm();
            odometerSource = h.getOdometerSource();
            recordOrigin = h.getRecordOrigin();
            recordStatus = h.getRecordStatus();
            regulationMode = h.getRegulationMode();
            relatedUuid = h.getRelatedUuid();
            note = h.getNote();
            shippingDocsManifestNo = h.getShippingDocsManifestNo();
            speedKph = h.getSpeedKph();
            trailerNumbers = h.getTrailerNumbers();
            userServerId = h.getUserServerId();
            username = h.getUsername();
            vehicleAssetId = h.getVehicleAssetId();
            vin = h.getVin();
            // getDeletedAt is called only on a DriverHistory. For any other implementation the
            // field becomes null.
            deletedAt = h instanceof DriverHistory ? ((DriverHistory) h).getDeletedAt() : null;
            driverEdited = h.isDriverEdit();
            uuid = h.getUuid();
            validBeginTime = h.getValidBeginTime();
            validEndTime = h.getValidEndTime();
        }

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

        public final DateTime getAutoEventEndTimestamp() {
            return this.autoEventEndTimestamp;
        }

        public final int getCertificationCount() {
            return this.certificationCount;
        }

        public final LocalDate getCertificationDate() {
            return this.certificationDate;
        }

        public final long getChangeRequestedBy() {
            return this.changeRequestedBy;
        }

        public final String getChangeRequestedByName() {
            return this.changeRequestedByName;
        }

        public final List<Long> getCoDriverUserIds() {
            return this.coDriverUserIds;
        }

        public final List<String> getCoDriverUsernames() {
            return this.coDriverUsernames;
        }

        public final int getDataCheck() {
            return this.dataCheck;
        }

        public final boolean isDiagnosticIndicator() {
            return this.diagnosticIndicator;
        }

        public final double getDistanceLastGpsKm() {
            return this.distanceLastGpsKm;
        }

        public final String getEditReason() {
            return this.editReason;
        }

        public final Duration getEngineHours() {
            return this.engineHours;
        }

        public final Long getEventSequenceIdentifier() {
            return this.eventSequenceIdentifier;
        }

        /**
         * Returns void, so it cannot be chained. The fluent forms are setEventTimeBuilder,
         * withEventTime, eventTime, windowStart and timestamp.
         */
        public final void setEventTime(DateTime eventTime) {
            this.eventTime = eventTime;
        }

        public final DateTime getEventTime() {
            return this.eventTime;
        }

        /**
         * Returns void. The chainable forms are setEventTypeBuilder, withEventType and eventType.
         */
        public final void setEventType(EventType eventType) {
            this.eventType = eventType;
        }

        public final EventType getEventType() {
            return this.eventType;
        }

        public final GpsSource getGpsSource() {
            return this.gpsSource;
        }

        public final double getLatitude() {
            return this.latitude;
        }

        public final double getLongitude() {
            return this.longitude;
        }

        public final String getLocation() {
            return this.location;
        }

        public final boolean isMalfunctionIndicator() {
            return this.malfunctionIndicator;
        }

        public final String getNote() {
            return this.note;
        }

        public final double getOdometerKm() {
            return this.odometerKm;
        }

        /**
         * Returns void. To chain, use setOdometerKmBuilder, withOdometerKm, odometer or heading.
         */
        public final void setOdometerKm(double odometerKm) {
            this.odometerKm = odometerKm;
        }

        public final OdometerSource getOdometerSource() {
            return this.odometerSource;
        }

        /**
         * Returns void. The chainable forms are setOdometerSourceBuilder, withOdometerSource and
         * odometerSource.
         */
        public final void setOdometerSource(OdometerSource odometerSource) {
            this.odometerSource = odometerSource;
        }

        public final RecordOrigin getRecordOrigin() {
            return this.recordOrigin;
        }

        /**
         * Returns void. The chainable forms are setRecordOriginBuilder, withRecordOrigin and
         * recordOrigin.
         */
        public final void setRecordOrigin(RecordOrigin recordOrigin) {
            this.recordOrigin = recordOrigin;
        }

        public final RecordStatus getRecordStatus() {
            return this.recordStatus;
        }

        /**
         * Returns void. The only chainable form is setRecordStatusBuilder.
         */
        public final void setRecordStatus(RecordStatus recordStatus) {
            this.recordStatus = recordStatus;
        }

        public final RegulationMode getRegulationMode() {
            return this.regulationMode;
        }

        public final UUID getRelatedUuid() {
            return this.relatedUuid;
        }

        public final String getShippingDocsManifestNo() {
            return this.shippingDocsManifestNo;
        }

        public final double getSpeedKph() {
            return this.speedKph;
        }

        public final State getState() {
            return this.state;
        }

        public final String getTrailerNumbers() {
            return this.trailerNumbers;
        }

        public final long getUserServerId() {
            return this.userServerId;
        }

        public final String getUsername() {
            return this.username;
        }

        public final long getVehicleAssetId() {
            return this.vehicleAssetId;
        }

        public final String getVin() {
            return this.vin;
        }

        public final DateTime getDeletedAt() {
            return this.deletedAt;
        }

        public final boolean isDriverEdited() {
            return this.driverEdited;
        }

        public final UUID getUuid() {
            return this.uuid;
        }

        public final DateTime getValidBeginTime() {
            return this.validBeginTime;
        }

        public final DateTime getValidEndTime() {
            return this.validEndTime;
        }

        public final Builder setCertificationCount(int certificationCount) {
            this.certificationCount = certificationCount;
            return this;
        }

        public final Builder setCertificationDate(LocalDate value) {
            this.certificationDate = value;
            return this;
        }

        public final Builder setCoDriverUserIds(List<Long> value) {
            this.coDriverUserIds = value;
            return this;
        }

        public final Builder setCoDriverUsernames(List<String> value) {
            this.coDriverUsernames = value;
            return this;
        }

        public final Builder setDiagnosticIndicator(boolean diagnosticIndicator) {
            this.diagnosticIndicator = diagnosticIndicator;
            return this;
        }

        public final Builder setDistanceLastGpsKm(double distanceLastGpsKm) {
            this.distanceLastGpsKm = distanceLastGpsKm;
            return this;
        }

        public final Builder setEditReason(String value) {
            this.editReason = value;
            return this;
        }

        public final Builder setEngineHours(Duration value) {
            this.engineHours = value;
            return this;
        }

        public final Builder setEventTimeBuilder(DateTime value) {
            this.eventTime = value;
            return this;
        }

        public final Builder setEventTypeBuilder(EventType value) {
            this.eventType = value;
            return this;
        }

        public final Builder setGpsSource(GpsSource gpsSource) {
            this.gpsSource = gpsSource;
            return this;
        }

        public final Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public final Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        /**
         * A null argument leaves the previous value in place. withLocation, location and
         * description all route through this check.
         */
        public final Builder setLocation(String location) {
            if (location != null) {
                this.location = location;
            }

            return this;
        }

        public final Builder setMalfunctionIndicator(boolean malfunctionIndicator) {
            this.malfunctionIndicator = malfunctionIndicator;
            return this;
        }

        public final Builder setOdometerKmBuilder(double odometerKm) {
            this.odometerKm = odometerKm;
            return this;
        }

        public final Builder setOdometerSourceBuilder(OdometerSource odometerSource) {
            this.odometerSource = odometerSource;
            return this;
        }

        public final Builder setRecordOriginBuilder(RecordOrigin value) {
            this.recordOrigin = value;
            return this;
        }

        public final Builder setRecordStatusBuilder(RecordStatus value) {
            this.recordStatus = value;
            return this;
        }

        public final Builder setRegulationModeBuilder(RegulationMode value) {
            this.regulationMode = value;
            return this;
        }

        public final Builder setRelatedUuid(UUID relatedUuid) {
            this.relatedUuid = relatedUuid;
            return this;
        }

        /**
         * Unlike setLocation, this stores null as given. withNote, note and recordLabel route
         * here.
         */
        public final Builder setNote(String value) {
            this.note = value;
            return this;
        }

        public final Builder setShippingDocsManifestNo(String value) {
            this.shippingDocsManifestNo = value;
            return this;
        }

        public final Builder setSpeedKph(double speedKph) {
            this.speedKph = speedKph;
            return this;
        }

        public final Builder setState(State state) {
            this.state = state;
            return this;
        }

        public final Builder setTrailerNumbers(String value) {
            this.trailerNumbers = value;
            return this;
        }

        public final Builder setUserServerId(long userServerId) {
            this.userServerId = userServerId;
            return this;
        }

        public final Builder setUsername(String value) {
            this.username = value;
            return this;
        }

        public final Builder setVehicleAssetId(long vehicleAssetId) {
            this.vehicleAssetId = vehicleAssetId;
            return this;
        }

        public final Builder setVin(String value) {
            this.vin = value;
            return this;
        }

        public final Builder setChangeRequestedByName(String name) {
            this.changeRequestedByName = name;
            return this;
        }

        public final Builder setDriverEdited(boolean b) {
            this.driverEdited = b;
            return this;
        }

        // The names the event classes use for the setters
        public final Builder withRecordOrigin(RecordOrigin value) {
            return setRecordOriginBuilder(value);
        }

        public final Builder recordOrigin(RecordOrigin value) {
            return setRecordOriginBuilder(value);
        }

        public final Builder withNote(String value) {
            return setNote(value);
        }

        public final Builder note(String value) {
            return setNote(value);
        }

        public final Builder withLocation(String value) {
            return setLocation(value);
        }

        public final Builder location(String value) {
            return setLocation(value);
        }

        public final Builder withRelatedUuid(UUID value) {
            return setRelatedUuid(value);
        }

        public final Builder withChangeRequestedByName(String value) {
            return setChangeRequestedByName(value);
        }

        public final Builder withVehicleAssetId(long value) {
            return setVehicleAssetId(value);
        }

        public final Builder withVin(String value) {
            return setVin(value);
        }

        public final Builder withEditReason(String value) {
            return setEditReason(value);
        }

        public final Builder withEventTime(DateTime value) {
            return setEventTimeBuilder(value);
        }

        public final Builder eventTime(DateTime value) {
            return setEventTimeBuilder(value);
        }

        public final Builder withEventType(EventType value) {
            return setEventTypeBuilder(value);
        }

        public final Builder withDriverEdited(boolean value) {
            return setDriverEdited(value);
        }

        public final Builder withCertificationDate(LocalDate value) {
            return setCertificationDate(value);
        }

        public final Builder withCertificationCount(int value) {
            return setCertificationCount(value);
        }

        public final Builder withState(State value) {
            return setState(value);
        }

        public final Builder withLatitude(double value) {
            return setLatitude(value);
        }

        public final Builder withLongitude(double value) {
            return setLongitude(value);
        }

        public final Builder withOdometerKm(double value) {
            return setOdometerKmBuilder(value);
        }

        public final Builder withOdometerSource(OdometerSource value) {
            return setOdometerSourceBuilder(value);
        }

        public final Builder setUuid(UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        // The names the editing screens use for the setters above

        /** The name of the driver who asked for the change. */
        public final Builder region(String value) {
            return withChangeRequestedByName(value);
        }

        /** The edit reason. */
        public final Builder source(String value) {
            return withEditReason(value);
        }

        public final Builder editReason(String value) {
            return withEditReason(value);
        }

        /**
         * windowStart and timestamp both set the event time, the same as withEventTime.
         */
        public final Builder windowStart(DateTime value) {
            return withEventTime(value);
        }

        public final Builder timestamp(DateTime value) {
            return withEventTime(value);
        }

        public final Builder eventType(EventType value) {
            return withEventType(value);
        }

        /**
         * edited and isEdit both set driverEdited, which build() passes to setDriverEdit.
         */
        public final Builder edited(boolean value) {
            return withDriverEdited(value);
        }

        public final Builder isEdit(boolean value) {
            return withDriverEdited(value);
        }

        public final Builder latitude(double value) {
            return setLatitude(value);
        }

        public final Builder longitude(double value) {
            return setLongitude(value);
        }

        /** The location text. */
        public final Builder description(String value) {
            return withLocation(value);
        }

        /** The note. */
        public final Builder recordLabel(String value) {
            return withNote(value);
        }

        /** The odometer, in kilometres. */
        public final Builder heading(double value) {
            return setOdometerKmBuilder(value);
        }

        public final Builder odometer(double value) {
            return setOdometerKmBuilder(value);
        }

        public final Builder odometerSource(OdometerSource value) {
            return setOdometerSourceBuilder(value);
        }

        public final Builder gpsSource(GpsSource value) {
            return setGpsSource(value);
        }

        public final Builder stateCode(State value) {
            return setState(value);
        }

        /**
         * Calls build(), so each call likewise creates a separate record.
         */
        public final IDriverHistory build2() {
            return build();
        }

        /**
         * Returns a new record on each call. The builder's current values, including the
         * validBeginTime fixed when the builder was created, are used as they stand, with no
         * validation.
         */
        public final IDriverHistory build() {
            return new DriverHistory(this);
        }
    }
}
