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

	String getRecordNote();

	long getEventId();

	String getRecordLabel();

	long getAssetId();

	String getOrigin();

	boolean isReviewed();

	long getCalcId();

	String getLocation();

	/**
	 * The previous event's time.
	 */
	DateTime getPreviousTime();

	boolean isEdited();

	UUID getParentUuid();

	DateTime getCreatedTime();

	DateTime getLastEventTime();

	double getLongitude();

	boolean isProcessed();

	List<Interval> getIntervals();

	ICalc getCalc();

	Duration getElapsed();

	Duration getDrivingTime();

	double getOdometer();

	DateTime getEndTime();

	boolean isFirst();

	List<Interval> getDrivingIntervals();

	List<Interval> getOffDutyIntervals();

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

	void setRecordNote(String recordNote);

	void setLinkedIds(List<Long> linkedIds);

	void setUuid(UUID uuid);

	void setEventTime(DateTime eventTime);

	void setElapsed(Duration elapsed);

	void setDate(LocalDate date);

	void setReviewed(boolean reviewed);

	LinkedHashSet<Long> getVehicleIds();

	DateTime getWindowStart();

	IDriverViolation getViolation();

	boolean isManual();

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

	void setSequence(int sequence);

	void setAssetId(long assetId);

	void setRecordLabel(String recordLabel);

	void setTags(List<String> tags);

	void setParentUuid(UUID parentUuid);

	void setEndTime(DateTime endTime);

	void setDrivingTime(Duration drivingTime);

	void setEdited(boolean edited);

	LocalDate getDate();

	void setOdometer(double odometer);

	void setCalcId(long calcId);

	void setOrigin(String origin);

	void setIntervals(List<Interval> intervals);

	void setStartTime(DateTime startTime);

	void setDuration(Duration duration);

	void setProcessed(boolean processed);

	List<Long> getLinkedIds();

	void setSpeed(double speed);

	void setLocation(String location);

	void setDrivingIntervals(List<Interval> drivingIntervals);

	void setPreviousTime(DateTime previousTime);

	void setFirst(boolean first);

	List<String> getTags();

	void setHeading(double heading);

	void setNote(String note);

	void setOffDutyIntervals(List<Interval> offDutyIntervals);

	void setCreatedTime(DateTime createdTime);

	void setManual(boolean manual);

	int getSequence();

	void setAccuracy(double accuracy);

	void setComment(String comment);

	void setPendingIntervals(List<Interval> pendingIntervals);

	void setLastEventTime(DateTime lastEventTime);

	void setPersonal(boolean personal);

	double getSpeed();

	void setAvgSpeed(double avgSpeed);

	void setDescription(String description);

	void setWindowStart(DateTime windowStart);

	void setSigned(boolean signed);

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

	String getComment();

	double getHeading();

	double getAccuracy();

	boolean isSigned();

	String getDescription();

	double getAvgSpeed();

	OdometerSource getOdometerSource();

	RecordOrigin getRecordOrigin();

	RecordStatus getRecordStatus();

	RegulationMode getRegulationMode();

	UUID getUuid();

	String getEngineId();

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

	default Duration getDurationWithin(DateTime start, DateTime end) {
		return calcDurationBetween(start, end);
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
}
