package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * One duty-status event in a driver's history, with its location, odometer, intervals, and linked
 * calculation.
 */
public interface IDriverHistory extends IModel, Serializable, Comparable<IDriverHistory> {
	double getLatitude();

	State getState();

	String getRecordLabel();

	long getAssetId();

	RecordOrigin getOrigin();

	String getLocation();

	/**
	 * The previous event's time.
	 */
	DateTime getPreviousTime();

	boolean isEdited();

	UUID getParentUuid();

	DateTime getCreatedTime();

	double getLongitude();

	boolean isProcessed();

	List<Interval> getIntervals();

	ICalc getCalc();

	Duration getDrivingTime();

	double getOdometer();

	DateTime getEndTime();

	boolean isFirst();

	DateTime getStartTime();

	/**
	 * Duration of this event limited to the range from start to end.
	 */
	Duration calcAgDurationWithinRange(DateTime start, DateTime end);

	void setLatitude(double latitude);

	void setIndex(int index);

	void setEventId(long eventId);

	void setCalc(ICalc calc);

	void setViolation(IDriverViolation violation);

	void setEventType(EventType eventType);

	void setGpsSource(GpsSource gpsSource);

	void setOdometerSource(OdometerSource odometerSource);

	void setRecordOrigin(RecordOrigin recordOrigin);

	void setRecordStatus(RecordStatus recordStatus);

	void setRegulationMode(RegulationMode regulationMode);

	void setState(State state);

	void setVehicleId(Long vehicleId);

	void setLinkedIds(List<Long> linkedIds);

	void setUuid(UUID uuid);

	void setEventTime(DateTime eventTime);

	void setElapsed(Duration elapsed);

	void setDate(LocalDate date);

	void setReviewed(boolean reviewed);

	LinkedHashSet<Long> getVehicleIds();

	DateTime getWindowStart();

	IDriverViolation getViolation();

	List<Interval> getPendingIntervals();

	boolean isPersonal();

	/**
	 * Copy of this event, so edits can be made without changing the original.
	 */
	IDriverHistory copy();

	int getIndex();

	/**
	 * Duration of this event between two instants.
	 */
	Duration calcDurationBetween(DateTime start, DateTime end);

	void setLongitude(double longitude);

	void setAssetId(long assetId);

	void setTags(List<String> tags);

	void setEndTime(DateTime endTime);

	void setDrivingTime(Duration drivingTime);

	void setEdited(boolean edited);

	LocalDate getDate();

	void setOdometer(double odometer);

	void setOrigin(String origin);

	void setIntervals(List<Interval> intervals);

	void setStartTime(DateTime startTime);

	void setProcessed(boolean processed);

	List<Long> getLinkedIds();

	void setSpeed(double speed);

	void setLocation(String location);

	void setDrivingIntervals(List<Interval> drivingIntervals);

	void setFirst(boolean first);

	List<String> getTags();

	void setHeading(double heading);

	void setNote(String note);

	void setOffDutyIntervals(List<Interval> offDutyIntervals);

	void setCreatedTime(DateTime createdTime);

	void setManual(boolean manual);

	int getSequence();

	void setComment(String comment);

	void setPendingIntervals(List<Interval> pendingIntervals);

	double getSpeed();

	/**
	 * Duration from this event's start up to endTime.
	 */
	Duration calcDuration(DateTime endTime);

	void setEngineId(String engineId);

	boolean isDriving();

	String getNote();

	boolean isBefore(DateTime time);

	Duration getDuration();

	Long getVehicleId();

	DateTime getEventTime();

	EventType getEventType();

	GpsSource getGpsSource();

	double getHeading();

	boolean isSigned();

	String getDescription();

	OdometerSource getOdometerSource();

	RecordOrigin getRecordOrigin();

	RecordStatus getRecordStatus();

	RegulationMode getRegulationMode();

	UUID getUuid();

	String getEngineId();

	/**
	 * When the record was deleted; null while it stands.
	 */
	DateTime getDeletedAt();

	void setDeletedAt(DateTime deletedAt);

	DateTime getAutoEventEndTimestamp();
	void setAutoEventEndTimestamp(DateTime autoEventEndTimestamp);
	void setCertificationCount(int certificationCount);
	int getCertificationCount();
	void setCertificationDate(LocalDate certificationDate);
	LocalDate getCertificationDate();
	long getChangeRequestedBy();
	void setChangeRequestedBy(long changeRequestedBy);
	String getChangeRequestedByName();
	void setChangeRequestedByName(String changeRequestedByName);
	void setCoDriverUserIds(List<Long> coDriverUserIds);
	List<Long> getCoDriverUserIds();
	void setCoDriverUsernames(List<String> coDriverUsernames);
	List<String> getCoDriverUsernames();
	void setDataCheck(int dataCheck);
	int getDataCheck();
	void setDiagnosticIndicator(boolean isDiagnosticIndicator);
	boolean isDiagnosticIndicator();
	void setDistanceLastGpsKm(double distanceLastGpsKm);
	double getDistanceLastGpsKm();
	void setEngineHours(Duration engineHours);
	Duration getEngineHours();
	void setEditReason(String editReason);
	String getEditReason();
	void setEventSequenceIdentifier(Long eventSequenceIdentifier);
	Long getEventSequenceIdentifier();
	void setMalfunctionIndicator(boolean isMalfunctionIndicator);
	boolean isMalfunctionIndicator();
	void setOdometerKm(double odometerKm);
	double getOdometerKm();
	void setRelatedUuid(UUID relatedUuid);
	UUID getRelatedUuid();
	void setShippingDocsManifestNo(String shippingDocsManifestNo);
	String getShippingDocsManifestNo();
	double getSpeedKph();
	void setSpeedKph(double speedKph);
	String getTrailerNumbers();
	void setTrailerNumbers(String trailerNumbers);
	long getUserServerId();
	void setUserServerId(long userServerId);
	String getUsername();
	void setUsername(String username);
	long getVehicleAssetId();
	void setVehicleAssetId(long vehicleAssetId);
	String getVin();
	void setVin(String vin);
	boolean isUseCycleReset();
	void setUseCycleReset(boolean useCycleReset);
	boolean isDriverEdit();
	void setDriverEdit(boolean isDriverEdit);
	DateTime getValidBeginTime();
	void setValidBeginTime(DateTime validBeginTime);
	DateTime getValidEndTime();
	void setValidEndTime(DateTime validEndTime);
	double getAccumulatedOdometerKm();
	void setAccumulatedOdometerKm(double accumulatedOdometerKm);
	boolean isAgricultureException();
	void setAgricultureException(boolean isAgricultureException);
	List<Interval> getAgricultureSpans();
	void setAgricultureSpans(List<Interval> agricultureSpans);
	Duration getCanDoubleDip();
	void setCanDoubleDip(Duration canDoubleDip);
	Duration getElapsedEngineHours();
	void setElapsedEngineHours(Duration elapsedEngineHours);
	double getEndOdometerKm();
	void setEndOdometerKm(double endOdometerKm);
	DateTime getEndTimestamp();
	void setEndTimestamp(DateTime endTimestamp);
	boolean isPC();
	void setPC(boolean isPersonalConveyance);
	boolean isYM();
	void setYM(boolean isYardMoves);
	DateTime getLastStateBorderCrossedTimestamp();
	void setLastStateBorderCrossedTimestamp(DateTime lastStateBorderCrossedTimestamp);
	void setNextViolation(IDriverViolation nextViolation);
	IDriverViolation getNextViolation();
	List<Interval> getPersonalUseSpanList();
	void setPersonalUseSpanList(List<Interval> personalUseSpanList);
	LinkedHashSet<Long> getRejectedByUserServerIds();
	List<Interval> getVbusConnectionSpanList();
	void setVbusConnectionSpanList(List<Interval> vbusConnectionSpanList);
	List<Interval> getYardMovesSpanList();
	void setYardMovesSpanList(List<Interval> yardMovesSpanList);
	Duration getDurationUntil(DateTime instant);
	Duration getSpanDurationBetween(DateTime from, DateTime to);
	boolean isActiveDutyStatus();
	boolean isVbusConnected(DateTime instant);

	/**
	 * Active record that counts for duty status.
	 */
	default boolean act() {
		return isActiveDutyStatus();
	}

	default DateTime getTimestamp() {
		return getEventTime();
	}

	default DateTime getEventStartTime() {
		return getEventTime();
	}

	/**
	 * Driving that does not count as driving time: personal conveyance or yard moves.
	 */
	default boolean isExcludedDriving() {
		return isPC() || isYM();
	}

	default boolean hasIntervals() {
		return !getIntervals().isEmpty();
	}

	/**
	 * Exemption (agricultural) spans within this record; the exception spans are the same spans.
	 */
	default List<Interval> getExemptionIntervals() {
		return getAgricultureSpans();
	}

	default boolean hasExemptionIntervals() {
		return !getAgricultureSpans().isEmpty();
	}

	default List<Interval> getExceptionSpans() {
		return getAgricultureSpans();
	}

	default boolean hasExceptionSpans() {
		return !getAgricultureSpans().isEmpty();
	}

	/**
	 * The part of this record's exemption (agricultural) spans between start and end; the rest of
	 * the record is counted by getDurationUntil.
	 */
	default Duration getDurationWithin(DateTime start, DateTime end) {
		return getSpanDurationBetween(start, end);
	}

	/**
	 * End of the window this record covers: its end time.
	 */
	default DateTime getWindowEnd() {
		return getEndTime();
	}

	/**
	 * A record of a duty status (off duty, sleeper, driving, on duty, waiting at site).
	 */
	default boolean isDutyStatus() {
		return getEventType().getAffectsDutyStatus();
	}

	/** A record the driver may still edit. */
	default boolean isEditable() {
		return isDriverEdit();
	}

	/**
	 * Recorded while driving as a team: the record lists co-drivers.
	 */
	default boolean isTeamDriver() {
		return getCoDriverUserIds() != null && !getCoDriverUserIds().isEmpty();
	}

	/**
	 * Total engine hours at this record.
	 */
	default Duration getTotalDuration() {
		return getEngineHours();
	}

	/**
	 * Distance driven since the last valid position fix, in kilometres.
	 */
	default double getElevation() {
		return getDistanceLastGpsKm();
	}

	default double getDistanceSinceLastGpsFix() {
		return getDistanceLastGpsKm();
	}

	default boolean isAgricultural() {
		return isAgricultureException();
	}

	default List<Interval> getAgricultureIntervals() {
		return getAgricultureSpans();
	}

	default List<Interval> getPersonalUseIntervals() {
		return getPersonalUseSpanList();
	}

	default List<Interval> getVbusIntervals() {
		return getVbusConnectionSpanList();
	}

	default boolean isPersonalUse() {
		return isPC();
	}

	default boolean isYardMoves() {
		return isYM();
	}

	/**
	 * Location values are written with reduced precision while personal conveyance is in use.
	 */
	default boolean getEventFlags() {
		return isPC();
	}

	default double getVehicleMiles() {
		return getAccumulatedOdometerKm();
	}

	/**
	 * The event sequence id, written in hex in the ELD file.
	 */
	default Long getAssignedVehicleId() {
		return getEventSequenceIdentifier();
	}

	default void setAssignedVehicleId(Long id) {
		setEventSequenceIdentifier(id);
	}

	/**
	 * The driver the record belongs to, keying the ELD file's user list.
	 */
	default long getUserRef() {
		return getUserServerId();
	}

	/**
	 * The vehicle the record was made in, keying the ELD file's asset list.
	 */
	default long getAssetRef() {
		return getVehicleAssetId();
	}

	default String getEngineSerial() {
		return getVin();
	}

	default String getVehicleVin() {
		return getTrailerNumbers();
	}

	default String getStatusText() {
		return getShippingDocsManifestNo();
	}

	/**
	 * The edit reason.
	 */
	default String getSource() {
		return getEditReason();
	}

	/**
	 * The note; setComment writes it.
	 */
	default String getComment() {
		return getNote();
	}

	/**
	 * The driver the record belongs to.
	 */
	default long getDriverId() {
		return getUserServerId();
	}

	default long getPrimaryDriverId() {
		return getUserServerId();
	}

	default String getPrimaryDriverName() {
		return getUsername();
	}

	/**
	 * The id every version of one record shares.
	 */
	default UUID getRecordId() {
		return getUuid();
	}

	default boolean isExempt() {
		return isAgricultureException();
	}

	default Duration calcDurationSince(DateTime instant) {
		return getDurationUntil(instant);
	}

	/**
	 * The calculation result of this record: its violations, warnings and reset times.
	 */
	default ICalc getCalcResult() {
		return getCalc();
	}

	default ICalc getViolationSummary() {
		return getCalc();
	}

	/**
	 * Personal conveyance counts as off duty, whatever the recorded status.
	 */
	default boolean isTreatedAsOffDuty() {
		return isPC();
	}

	/**
	 * The event's data check value (ELD checksum), given as two hex digits.
	 */
	default void setEventChecksum(String checksum) {
		setDataCheck(Integer.parseInt(checksum, 16));
	}

	/**
	 * Recorded in ELD mode (the ELD file's "E" flag).
	 */
	default boolean getPriority() {
		return getRegulationMode() == RegulationMode.ELD;
	}

	/**
	 * A copy of the record to annotate without changing the original.
	 */
	default IDriverHistory getNext() {
		return copy();
	}

	/**
	 * A change someone else requested, waiting for the driver's review.
	 */
	default boolean isPendingReview() {
		return getChangeRequestedBy() != 0L;
	}

	/**
	 * When the record last changed (its sync time).
	 */
	default DateTime getLastChangedTime() {
		return getLastChangedDate();
	}

	/**
	 * The key shared by a record and the change requests made for it.
	 */
	default UUID getRequestKey() {
		return getUuid();
	}

	default boolean isMalfunction() {
		return isMalfunctionIndicator();
	}

	default boolean isDataDiagnostic() {
		return isDiagnosticIndicator();
	}

	/**
	 * Location written with reduced precision, as during personal conveyance.
	 */
	default boolean isReducedPrecision() {
		return isPC();
	}

	default boolean isDutyStatusEvent() {
		return getEventType().getAffectsDutyStatus();
	}

	/**
	 * From the event's start to its end.
	 */
	default Interval getSpan() {
		return new Interval(getEventTime(), getEndTime());
	}

	default Interval getInterval() {
		return getSpan();
	}

	default double getDistanceSinceGpsFix() {
		return getDistanceLastGpsKm();
	}

	/**
	 * Static forms for calls that leave arguments out; each bit in mask marks one argument that
	 * was left out.
	 */
	final class DefaultImpls {
		public static Duration calcDuration$default(IDriverHistory history, DateTime endTime, int mask, Object marker) {
			if (marker != null) {
				// A non-null marker means a super call, which is rejected.
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: calcDuration");
			}
			// Bit 1 set means endTime was left out, so the event's own end time is used.
			return history.calcDuration((mask & 1) != 0 ? history.getEndTime() : endTime);
		}

		public static Duration calcAgDurationWithinRange$default(IDriverHistory history, DateTime start, DateTime end, int mask, Object marker) {
			if (marker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: calcAgDurationWithinRange");
			}
			// Bit 1 replaces start with the event time; bit 2 replaces end with the end time.
			return history.calcAgDurationWithinRange((mask & 1) != 0 ? history.getEventTime() : start, (mask & 2) != 0 ? history.getEndTime() : end);
		}
	}

	/** Personal conveyance is the personal-use flag (TimeRemainingClocksDialog). */
	default boolean isPersonalConveyance() {
		return isPersonalUse();
	}
}
