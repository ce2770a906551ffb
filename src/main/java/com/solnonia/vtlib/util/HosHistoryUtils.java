/*
 * Helpers over a driver's hours-of-service history records: cutting a time window out of the list
 * for a daily log, finding the duty-status record before or after an instant, summing the rest
 * that directly precedes a record to test break rules, inspecting the edit versions of a record,
 * and recognising remarks by their note text. The outer class exposes static methods, many of
 * which forward to the single Companion object that holds the main logic. A few, such as
 * isEditPending, hasStartOfDayOdometer, getDailyHistory and the three-argument
 * getPrevHistoryIndex, are written directly. Index lookups start from AbstractHosAlgorithm's
 * findStartIndex or findEndIndex and then walk the list, so results depend on the list order those
 * lookups expect. No mutable state is shared, and every filtered list is built as a new list.
 */
package com.solnonia.vtlib.util;

import android.text.TextUtils;

import com.solnonia.hos.algorithm.AbstractHosAlgorithm;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.event.DriverLoginEvent;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.ReadableInterval;

public final class HosHistoryUtils {
    /**
     * The one Companion object; many static methods below only forward to it, so behaviour changes
     * usually belong in Companion.
     */
    @SuppressWarnings("unused")
    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Simple class name, used as the prefix of the RuntimeException messages thrown when no
     * earlier duty-status record is found.
     */
    @NotNull
    private static final String TAG = HosHistoryUtils.class.getSimpleName();


    // Static forms of the companion members, as the Kotlin callers call them.
    public static List<IDriverHistory> getFilteredHistory(@NotNull List<? extends IDriverHistory> historyList, @NotNull DateTime beginTime, @NotNull DateTime endTime) {
        // With all three flags false, no remark is dropped for crossing, odometer or VBUS reasons,
        // but non-ELD records are still filtered by the fixed rules in
        // Companion.getFilteredHistory.
        return Companion.getFilteredHistory(historyList, beginTime, endTime, false, false, false);
    }

    public static List<IDriverHistory> getFilteredHistory(@NotNull List<? extends IDriverHistory> historyList, @NotNull DateTime beginTime, @NotNull DateTime endTime, boolean excludeCrossings) {
        return Companion.getFilteredHistory(historyList, beginTime, endTime, excludeCrossings, false, false);
    }

    public static List<IDriverHistory> getFilteredHistory(@NotNull List<? extends IDriverHistory> historyList, @NotNull DateTime beginTime, @NotNull DateTime endTime, boolean excludeCrossings, boolean excludeStartOdometer) {
        return Companion.getFilteredHistory(historyList, beginTime, endTime, excludeCrossings, excludeStartOdometer, false);
    }

    /** True while the current duty status is Driving. */
    public static boolean isDriving(@NotNull IHosAlgorithm hosAlg) {
        // Only the event type of the record from getFirstActiveRecord is checked, so a Driving
        // record counts whatever its note says.
        return hosAlg.getFirstActiveRecord().getEventType() == EventType.Driving;
    }

    /** True while the driver is taking a break (see isBreakOffDuty). */
    public static boolean isOnBreak(@NotNull IHosAlgorithm hosAlg) {
        // The test passes when the current duty status is a break-noted generic off duty, or when
        // the record from getFirstRecord is a HazMat or Asphalt break-start remark.
        return Companion.isBreakOffDuty(hosAlg);
    }

    /** A generic off-duty status noted as a break. */
    public static boolean isBreak(@NotNull IDriverHistory history) {
        // The note match is case-sensitive and may fall anywhere in the text, so "Lunch Break" and
        // "Breakfast" both match while "break" does not.
        return history.getEventType().isGenericOffDutyType() && StringsKt.contains(history.getNote(), "Break", false);
    }

    /** The active version of an edited event, or null when none is active. */
    @Nullable
    public static IDriverHistory findActiveEdit(@NotNull IHosAlgorithm hosAlg, @NotNull IDriverHistory history) {
        // The companion scans the versions reversed, so this returns the Active entry nearest the
        // end of the list that getHistoryVersions gives.
        return Companion.getFirstActiveHistory(hosAlg, history);
    }

    /** Every version (original and edits) of the event's record. */
    @NotNull
    public static List<IDriverHistory> getEditHistory(@NotNull IHosAlgorithm hosAlg, @NotNull IDriverHistory history) {
        // All versions share the record id, and the list order comes from getHistoryVersions;
        // getFirstActiveHistory and hasLaterHistory scan this same list.
        return hosAlg.getHistoryVersions(history.getRecordId());
    }

    /** True while an edit of the event waits for the driver's answer. */
    public static boolean isEditPending(@NotNull IHosAlgorithm hosAlg, @NotNull IDriverHistory history) {
        // Every version is checked, including the given record itself, so a pending request on it
        // counts too; an empty version list gives false.
        for (IDriverHistory version : getEditHistory(hosAlg, history)) {
            if (version.getRecordStatus() == RecordStatus.InactiveChangeRequested) {
                return true;
            }
        }
        return false;
    }

    /** Personal conveyance stops the duty clocks. */
    public static boolean isClockStopped(@NotNull IDriverHistory history) {
        // Only PersonalUse counts; every other off-duty type returns false.
        return history.getEventType() == EventType.PersonalUse;
    }

    /** True when a start-of-day odometer remark lies between the two times (in either order). */
    public static boolean hasStartOfDayOdometer(@NotNull List<? extends IDriverHistory> historyList, @NotNull DateTime timestamp, @NotNull DateTime referenceTime) {
        // The two times are ordered first, so callers may pass them either way. E.g. 10:00 and
        // 08:00 give the window 08:00 to 10:00, and both ends are inclusive.
        DateTime start = timestamp.isBefore(referenceTime) ? timestamp : referenceTime;
        DateTime end = timestamp.isBefore(referenceTime) ? referenceTime : timestamp;
        for (IDriverHistory history : historyList) {
            // Only Remark records are tested, and their record status is not, so an inactive
            // remark inside the window also counts; the prefix match is case-sensitive.
            if (history.getEventType() == EventType.Remark && history.getNote() != null
                    && StringsKt.startsWith(history.getNote(), "Start of day odometer:", false)
                    && !history.getEventTime().isBefore(start) && !history.getEventTime().isAfter(end)) {
                return true;
            }
        }
        return false;
    }

    /** A new event on a certified daily log means the log has to be certified again. */
    public static boolean shouldRemindCertification(@NotNull IUserSession userSession, @Nullable IDriverDaily daily) {
        // A null daily gives false, and any daily that reports itself certified gives true.
        return daily != null && daily.isCertified();
    }

    /** As getPrevHistoryIndex, skipping records that are not Active unless includeInactive is set. */
    public static int getPrevHistoryIndex(@NotNull List<? extends IDriverHistory> historyList, @NotNull DateTime instant, boolean includeInactive) {
        // Walks back from the index given by findEndIndex and takes the first duty-status record
        // strictly before the instant; a record exactly at the instant is skipped. With
        // includeInactive false, an inactive record is passed over and does not end the walk.
        for (int i = AbstractHosAlgorithm.Companion.findEndIndex(historyList, instant); i >= 0; --i) {
            IDriverHistory h = historyList.get(i);
            if (h.isDutyStatus() && (includeInactive || h.getRecordStatus() == RecordStatus.Active) && h.getTimestamp().compareTo(instant) < 0) {
                return i;
            }
        }
        // Reached when the walk runs past index 0 without a match, e.g. for an instant before the
        // first duty status; callers get this exception rather than -1.
        throw new RuntimeException(TAG + " getPrevHist");
    }

    /**
     * Unlike the three-argument form, this one never checks record status, so an inactive
     * duty-status record can be returned.
     */
    public static int getPrevHistoryIndex(@NotNull List<? extends IDriverHistory> historyList, @NotNull DateTime instant) {
        return Companion.getPrevHistoryIndex(historyList, instant);
    }

    /**
     * Returns null, not an index, when no later duty-status record exists.
     */
    public static Integer getNextHistoryIndex(@NotNull List<? extends IDriverHistory> historyList, @NotNull DateTime instant, boolean includeInactive) {
        return Companion.getNextHistoryIndex(historyList, instant, includeInactive);
    }

    public static boolean isInsideAutoDrivingEvent(@NotNull List<? extends IDriverHistory> historyList, @NotNull DateTime historyTimestamp, @NotNull DateTime instant) {
        return Companion.isInsideAutoDrivingEvent(historyList, historyTimestamp, instant);
    }

    public static boolean isBreakOffDuty(@NotNull IHosAlgorithm hosAlg) {
        return Companion.isBreakOffDuty(hosAlg);
    }

    public static List<IDriverHistory> getFilteredHistory(@NotNull List<? extends IDriverHistory> historyList, @NotNull DateTime beginTime, @NotNull DateTime endTime, boolean excludeCrossings, boolean excludeStartOdometer, boolean excludeVbus) {
        return Companion.getFilteredHistory(historyList, beginTime, endTime, excludeCrossings, excludeStartOdometer, excludeVbus);
    }

    /**
     * The records a daily log shows between the two instants: the VBUS connection remarks only
     * where a POS device is paired, and inactive records only when they are not hidden.
     */
    public static List<IDriverHistory> getDailyHistory(@NotNull List<? extends IDriverHistory> historyList, @NotNull DateTime beginTime, @NotNull DateTime endTime, boolean hasPosMacAddress, boolean hideInactive) {
        List<IDriverHistory> result = new ArrayList<>();
        // The VBUS flag is the inverse of hasPosMacAddress, so VBUS connect and disconnect remarks
        // appear only when a POS device is paired, while crossing and odometer remarks always
        // stay. The hideInactive test matters for ELD records, because getFilteredHistory already
        // drops non-Active records in the other modes.
        for (IDriverHistory history : Companion.getFilteredHistory(historyList, beginTime, endTime, false, false, !hasPosMacAddress)) {
            if (!hideInactive || history.getRecordStatus() == RecordStatus.Active) {
                result.add(history);
            }
        }
        return result;
    }

    public static IDriverHistory getLastCargoInspectedHistory(@NotNull List<? extends IDriverHistory> historyList) {
        return Companion.getLastCargoInspectedHistory(historyList);
    }

    public static boolean isSameDayHosAlgorithm(@NotNull IUserSession userSession, @NotNull IDriverDaily daily) {
        return Companion.isSameDayHosAlgorithm(userSession, daily);
    }

    public static List<IDriverViolation> getViolations(@NotNull List<? extends IDriverHistory> historyList, @NotNull Interval interval) {
        return Companion.getViolations(historyList, interval);
    }

    public static boolean isOffDutyBreakSatisfied(@NotNull IHosAlgorithm hosAlg, @NotNull IDriverHistory h) {
        return Companion.isOffDutyBreakSatisfied(hosAlg, h);
    }

    public static boolean isGenericOffDutyBreakSatisfied(@NotNull IHosAlgorithm hosAlg, @NotNull IDriverHistory h) {
        return Companion.isGenericOffDutyBreakSatisfied(hosAlg, h);
    }

    public static boolean isCycleBreakSatisfied(@NotNull IHosAlgorithm hosAlg, @NotNull IDriverHistory h) {
        return Companion.isCycleBreakSatisfied(hosAlg, h);
    }

    public static IDriverHistory getFirstActiveHistory(@NotNull IHosAlgorithm hosAlg, @NotNull IDriverHistory driverHistory) {
        return Companion.getFirstActiveHistory(hosAlg, driverHistory);
    }

    public static boolean hasInactiveChangeRequested(@NotNull IHosAlgorithm hosAlg, @NotNull DateTime timeToCheckUntil, @NotNull IDriverDaily daily) {
        return Companion.hasInactiveChangeRequested(hosAlg, timeToCheckUntil, daily);
    }

    public static boolean hasLaterHistory(@NotNull IHosAlgorithm hosAlg, @NotNull IDriverHistory driverHistory) {
        return Companion.hasLaterHistory(hosAlg, driverHistory);
    }

    public static List<IDriverHistory> getInactiveHistoryList(@NotNull IHosAlgorithm hosAlg, @NotNull IDriverHistory driverHistory) {
        return Companion.getInactiveHistoryList(hosAlg, driverHistory);
    }

    public static IDriverHistory getClearPersonalUseOrYardMoveHistory(@NotNull IHosAlgorithm hosAlg, @NotNull EventType puYmEventType) {
        return Companion.getClearPersonalUseOrYardMoveHistory(hosAlg, puYmEventType);
    }

    public static boolean isDrivingStartedFromUnknownSource(@NotNull List<? extends IDriverHistory> historyList, @NotNull IDriverHistory drivingEvent) {
        return Companion.isDrivingStartedFromUnknownSource(historyList, drivingEvent);
    }

    public static boolean isAsphaltBreakRemark(@NotNull IDriverHistory history) {
        return Companion.isAsphaltBreakRemark(history);
    }

    public static boolean isHazMatBreakRemark(@NotNull IDriverHistory history) {
        return Companion.isHazMatBreakRemark(history);
    }

    @SuppressWarnings("WeakerAccess")
    public static final class Companion {

        private Companion() {
            // Private, so the object held in HosHistoryUtils.Companion is the only one.
            super();
        }

        /** The violations of the histories that fall in the interval, as getViolations gives them. */
        @NotNull
        /** The index of the record in effect at the instant. */
        public final int findIndex(@NotNull List<? extends IDriverHistory> historyList, @NotNull DateTime timestamp) {
            // Delegates to findStartIndex, the same lookup that getNextHistoryIndex and
            // isInsideAutoDrivingEvent start from.
            return AbstractHosAlgorithm.Companion.findStartIndex(historyList, timestamp);
        }

        public final List<IDriverViolation> filterInInterval(@NotNull List<? extends IDriverHistory> historyList, @NotNull Interval interval) {
            // Gives the same list as getViolations and throws the same exception when a violation
            // has no message or tooltip text.
            return getViolations(historyList, interval);
        }

        /** True when no event of the list happens after the given one. */
        public final boolean isLatestEvent(@NotNull List<? extends IDriverHistory> historyList, @NotNull IDriverHistory history) {
            // Only a strictly later event time returns false, so ties and the event itself leave
            // the result true; an empty list gives true.
            for (IDriverHistory other : historyList) {
                if (other.getEventTime().isAfter(history.getEventTime())) {
                    return false;
                }
            }
            return true;
        }

        /** Default-argument bridge: bits 8, 16 and 32 of the mask mean the three flags were omitted (false). */
        public static List<IDriverHistory> getFilteredHistory$default(Companion companion, List<? extends IDriverHistory> historyList, DateTime beginTime, DateTime endTime, boolean excludeCrossings, boolean excludeStartOdometer, boolean excludeVbus, int mask, Object marker) {
            // A set mask bit forces its flag to false whatever value was passed. E.g. mask 24 (8
            // plus 16) clears the first two flags and keeps only the passed excludeVbus. The
            // marker argument is not read.
            return companion.getFilteredHistory(historyList, beginTime, endTime, (mask & 8) == 0 && excludeCrossings, (mask & 16) == 0 && excludeStartOdometer, (mask & 32) == 0 && excludeVbus);
        }

        public final int getPrevHistoryIndex(
                @NotNull List<? extends IDriverHistory> historyList,
                @NotNull DateTime instant
        ) {
            // Walks back from findEndIndex and takes the first duty-status record strictly before
            // the instant, whether Active or not.
            for(int i = AbstractHosAlgorithm.Companion.findEndIndex(historyList, instant); i >= 0; --i) {
                IDriverHistory h = historyList.get(i);
                if (h.isDutyStatus() && h.getTimestamp().compareTo(instant) < 0) {
                    return i;
                }
            }

            // Thrown when the walk runs past index 0 without finding a match.
            throw new RuntimeException(TAG + " getPrevHist");
        }

        @Nullable
        public final Integer getNextHistoryIndex(
                @NotNull List<? extends IDriverHistory> historyList,
                @NotNull DateTime instant,
                boolean includeInactive
        ) {
            IDriverHistory h;
            // Scans forward from findStartIndex for the first duty-status record strictly after
            // the instant, and a record exactly at the instant is passed over. E.g. with duty
            // records at 08:00 and 09:00 and instant 08:00, the index of the 09:00 record is
            // returned.
            int i = AbstractHosAlgorithm.Companion.findStartIndex(historyList, instant);

            for(int j = historyList.size(); i < j; ++i) {
                h = historyList.get(i);
                if (h.isDutyStatus() && (h.getRecordStatus() == RecordStatus.Active || includeInactive) && h.getTimestamp().compareTo(instant) > 0) {
                    return i;
                }
            }

            // Null means there is no later record, so callers must check for it before unboxing.
            return null;
        }

        public final boolean isInsideAutoDrivingEvent(
                @NotNull List<? extends IDriverHistory> historyList,
                @NotNull DateTime historyTimestamp,
                @NotNull DateTime instant
        ) {
            // Starts from findStartIndex at historyTimestamp, and the loop below steps back over
            // non-duty-status entries such as remarks.
            int i = AbstractHosAlgorithm.Companion.findStartIndex(historyList, historyTimestamp);
            IDriverHistory h;
            // Walk back to the duty status record that covers the timestamp
            for(h = historyList.get(i); !h.isDutyStatus(); h = historyList.get(i)) {
                --i;
            }

            // True only for automatically recorded Driving that starts strictly before the
            // timestamp and ends strictly after it. An open record (null end time) is treated as
            // running until instant. E.g. auto driving from 08:00 with no end, timestamp 09:00 and
            // instant 10:00 gives true; with instant 09:00 it gives false.
            return h.getEventType() == EventType.Driving && h.getRecordOrigin() == RecordOrigin.Auto
                    && h.getTimestamp().compareTo(historyTimestamp) < 0
                    && (h.getEndTime() != null ? h.getEndTime() : instant).compareTo(historyTimestamp) > 0;
        }

        public final boolean isBreakOffDuty(@NotNull IHosAlgorithm hosAlg) {
            IDriverHistory dutyStatus = hosAlg.getCurrentDutyStatus();
            IDriverHistory lastHistory = hosAlg.getFirstRecord();
            // Either test is enough. The current duty status may be a generic off-duty type whose
            // note contains "Break" (case-sensitive). Or the record from getFirstRecord may be
            // exactly one of the two break-start remarks, whatever the current status is.
            return dutyStatus.getEventType().isGenericOffDutyType() && StringsKt.contains(dutyStatus.getNote(), "Break", false) || this.isHazMatBreakRemark(lastHistory) || this.isAsphaltBreakRemark(lastHistory);
        }

        public final List<IDriverHistory> getFilteredHistory(
                @NotNull List<? extends IDriverHistory> historyList,
                @NotNull DateTime beginTime,
                @NotNull DateTime endTime,
                boolean excludeCrossings,
                boolean excludeStartOdometer,
                boolean excludeVbus
        ) {
            // Finds the first candidate, then widens left over zero-duration or non-Active records
            // so that the record really in effect at beginTime is included; the walk stops at
            // index 0.
            int  beginIndex = AbstractHosAlgorithm.Companion.findStartIndex(historyList, beginTime);

            while(beginIndex > 0 && (IDriverHistory.DefaultImpls.calcDuration$default(historyList.get(beginIndex), null, 1, null)
                            .isEqual(Duration.ZERO) || historyList.get(beginIndex).getRecordStatus()
                            != RecordStatus.Active)
            ) {
                --beginIndex;
            }

            // findEndIndex gives the last candidate. The do-while always takes at least one step,
            // which makes endIndex an exclusive subList bound, and it keeps going over
            // zero-duration or non-Active records. It stops at the first Active record with a
            // duration, which is left out, or at the list size.
            int endIndex = AbstractHosAlgorithm.Companion.findEndIndex(historyList, endTime);

            do {
                ++endIndex;
            } while(endIndex < historyList.size() && (IDriverHistory.DefaultImpls.calcDuration$default(historyList.get(endIndex), null, 1, null)
                    .isEqual(Duration.ZERO) || historyList.get(endIndex)
                    .getRecordStatus() != RecordStatus.Active));

            // Joda's Interval throws IllegalArgumentException when endTime is before beginTime, so
            // callers must pass the two times in order.
            Interval interval = new Interval(beginTime, endTime);
            Iterable<IDriverHistory> candidates = (Iterable)(historyList.subList(beginIndex, endIndex));
            Collection filtered = new ArrayList();
            Iterator iterator = candidates.iterator();

            // Keep records that overlap the requested interval
            while(iterator.hasNext()) {
                Object element = iterator.next();
                IDriverHistory history = (IDriverHistory)element;
                // A record is kept when it starts inside the interval (start inclusive, end
                // exclusive), ends strictly inside it, or spans it. E.g. for 08:00 to 10:00, a
                // record 07:00 to 08:30 is kept by its end and one 06:00 to 12:00 by spanning; one
                // 10:00 to 11:00 is dropped.
                boolean startsInside = interval.contains(history.getTimestamp());
                boolean endsInside = history.getEndTimestamp().compareTo(interval.getStart()) > 0 && history.getEndTimestamp().compareTo(interval.getEnd()) < 0;
                boolean coversInterval = (new Interval(history.getTimestamp(), history.getEndTimestamp())).contains((ReadableInterval)interval);
                if (startsInside || endsInside || coversInterval) {
                    filtered.add(element);
                }
            }

            candidates = (Iterable)((List)filtered);
            filtered = new ArrayList();
            iterator = candidates.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                IDriverHistory history = (IDriverHistory)element;
                boolean keep;
                // ELD records keep every non-remark, Active or not, and a remark is dropped only
                // when its matching exclude flag is set.
                if (history.getRegulationMode() == RegulationMode.ELD) {
                    keep = history.getEventType() != EventType.Remark || (!(excludeCrossings && StringsKt.startsWith(history.getNote(), "Crossed into ", false))) && (!(excludeStartOdometer && StringsKt.startsWith(history.getNote(), "Start of day odometer:", false))) && (!(excludeVbus && StringsKt.startsWith(history.getNote(), "VBUS Connected", false))) && (!(excludeVbus && StringsKt.startsWith(history.getNote(), "VBUS Disconnected", false)));
                } else {
                    // Other regulation modes keep only Active records, drop Inter and InterRP
                    // events, and always drop the listed housekeeping remarks; odometer and VBUS
                    // remarks are dropped only under their flags. The contains checks match
                    // anywhere in the note and the startsWith checks only at its start, all
                    // case-sensitive.
                    keep = history.getRecordStatus() == RecordStatus.Active && (history.getEventType() != EventType.Inter) && (history
                            .getEventType() != EventType.InterRP) && (history.getEventType() != EventType.Remark || !StringsKt.contains(history.getNote(), "Pre-trip DVIR", false)
                                    && !StringsKt.contains(history.getNote(), "Carrier Information Changed", false)
                                    && !StringsKt.contains(history.getNote(), "Switched trailer ", false)
                                    && !StringsKt.contains(history.getNote(), "Attached Trailer(s)", false)
                                    && !StringsKt.contains(history.getNote(), "Detached Trailer(s)", false)
                                    && !StringsKt.contains(history.getNote(), "Switched vehicle ", false)
                                    && !StringsKt.startsWith(history.getNote(), "Crossed into ", false)
                                    && !StringsKt.startsWith(history.getNote(), "Beginning HazMat 30 Minute In-attendance Break", false)
                                    && !StringsKt.startsWith(history.getNote(), "Ending HazMat 30 Minute In-attendance Break", false)
                                    && !StringsKt.startsWith(history.getNote(), "Off Road", false)
                                    && !StringsKt.startsWith(history.getNote(), "On Road", false)
                                    && !(excludeStartOdometer && StringsKt.startsWith(history.getNote(), "Start of day odometer:", false))
                                    && !StringsKt.startsWith(history.getNote(), "Start Toll Road", false)
                                    && !StringsKt.startsWith(history.getNote(), "End Toll Road", false)
                                    && !StringsKt.startsWith(history.getNote(), DriverLoginEvent.DriverAction.DRIVER_AUTHENTICATE.getNote(), false)
                                    && !StringsKt.startsWith(history.getNote(), DriverLoginEvent.DriverAction.DRIVER_UNAUTHENTICATE.getNote(), false)
                                    && (!(excludeVbus && StringsKt.startsWith(history.getNote(), "VBUS Connected", false)))
                                    && (!(excludeVbus && StringsKt.startsWith(history.getNote(), "VBUS Disconnected", false))));
                }

                if (keep) {
                    filtered.add(element);
                }
            }

            // The result is a new list in the original order, and historyList itself is not
            // changed.
            return (List)filtered;
        }

        @Nullable
        public final IDriverHistory getLastCargoInspectedHistory(
                @NotNull List<? extends IDriverHistory> historyList
        ) {
            // Scans from the end, so the latest matching remark wins. The note must equal the text
            // exactly, and record status is not checked; the result is null when nothing matches.
            for(ListIterator iterator = historyList.listIterator(historyList.size()); iterator.hasPrevious(); ) {
                IDriverHistory cargo = (IDriverHistory)iterator.previous();
                if (cargo.getEventType() == EventType.Remark && Intrinsics.areEqual(cargo.getNote(), "Cargo Inspected")) {
                    return cargo;
                }
            }

            return null;
        }

        public final boolean isSameDayHosAlgorithm(
                @NotNull IUserSession userSession,
                @NotNull IDriverDaily daily
        ) {
            IHosAlgorithm algorithm = userSession.getHosAlgorithm();
            DateTime startTime = daily.getStartTime();
            DateTime endTime = daily.getEndTime();
            // True when the index the algorithm finds for the daily's start time equals the last
            // index it finds for the daily's end time.
            return algorithm.indexOfHistory(startTime) == algorithm.lastIndexOfHistory(endTime);
        }

        @NotNull
        public final List<IDriverViolation> getViolations(
                @NotNull List<? extends IDriverHistory> historyList,
                @NotNull Interval interval
        ) {
            List violations = new ArrayList();
            Iterator historyIterator = historyList.iterator();

            while(historyIterator.hasNext()) {
                IDriverHistory h = (IDriverHistory)historyIterator.next();
                // Only Active records contribute, so violations of inactive versions are neither
                // collected nor checked.
                if (h.getRecordStatus() == RecordStatus.Active) {
                    Iterator violationIterator = h.getCalc().getViolations().iterator();

                    while(violationIterator.hasNext()) {
                        IDriverViolation violation = (IDriverViolation)violationIterator.next();
                        // Interval.contains is start-inclusive and end-exclusive, so a violation
                        // exactly at the interval end is left out.
                        if (interval.contains(violation.getTimestamp())) {
                            violations.add(violation);
                        }

                        // This check runs for every violation of an Active record, even one
                        // outside the interval. TextUtils.isEmpty treats null as empty, so a
                        // single violation without message or tooltip text makes the whole call
                        // throw and nothing is returned.
                        if (TextUtils.isEmpty(violation.getMessage()) || TextUtils.isEmpty(violation.getToolTipText())) {
                            throw new IllegalArgumentException("Illegal violation error.");
                        }
                    }
                }
            }

            return violations;
        }

        public final boolean isOffDutyBreakSatisfied(
                @NotNull IHosAlgorithm hosAlg,
                @NotNull IDriverHistory h
        ) {
            boolean result = false;
            EventType type = h.getEventType();
            // A record that is itself off-duty-like (OffDuty, Sleeper, WaitingAtSite, PersonalUse,
            // treated as off duty, or with exception spans) returns false at once.
            if (type != EventType.OffDuty && type != EventType.Sleeper && type != EventType.WaitingAtSite
                    && type != EventType.PersonalUse && !h.isTreatedAsOffDuty() && !h.hasExceptionSpans()
            ) {
                IDriverDaily driverDaily = hosAlg.getDaily(h.getTimestamp());
                // DriveLimits.getWeeklyLimit() holds the 30 minute break limit.
                Duration daily = driverDaily.getDriveLimits(hosAlg.getCountry()).getWeeklyLimit();
                Duration offDutyDuration = Duration.ZERO;

                // Sum the off-duty time directly preceding the event
                for(int i = hosAlg.indexOfHistory(h.getTimestamp()) - 1; i >= 0; --i) {
                    // The walk starts at the entry just before h's index and goes back.
                    // Zero-duration and non-Active entries are skipped without ending the run, and
                    // PersonalUse is not accepted here, so a PersonalUse record ends the run.
                    IDriverHistory cur = (IDriverHistory)hosAlg.getHistoryList().get(i);
                    if (!IDriverHistory.DefaultImpls.calcDuration$default(cur, null, 1, null).isEqual(Duration.ZERO) && cur.getRecordStatus() == RecordStatus.Active) {
                        if (cur.getEventType() != EventType.OffDuty && cur.getEventType() != EventType.Sleeper
                                && cur.getEventType() != EventType.WaitingAtSite && !cur.isTreatedAsOffDuty() && !cur.hasExceptionSpans()) {
                            break;
                        }

                        // Each accepted record adds its whole span from start to end timestamp.
                        offDutyDuration = offDutyDuration.plus(new Duration(cur.getTimestamp(), cur.getEndTimestamp()));
                    }
                }

                // The rule is met when the run is at least the limit. E.g. with a 30 minute limit
                // and, walking back, Sleeper 15 min then OffDuty 20 min, the run is 35 min, so
                // true. An Active 10 min OnDuty between them stops the sum at 15 min, giving
                // false. With h at index 0 the sum stays zero.
                return !offDutyDuration.isShorterThan(daily);
            } else {
                return result;
            }
        }

        public final boolean isGenericOffDutyBreakSatisfied(
                @NotNull IHosAlgorithm hosAlg,
                @NotNull IDriverHistory h
        ) {
            boolean result = false;
            EventType type = h.getEventType();
            if (type != EventType.OffDuty && type != EventType.Sleeper && type != EventType.WaitingAtSite
                    && type != EventType.PersonalUse && !h.isTreatedAsOffDuty() && !h.hasExceptionSpans()
            ) {
                IDriverDaily driverDaily = hosAlg.getDaily(h.getTimestamp());
                // Same as isOffDutyBreakSatisfied, but uses the generic break duration and
                // EventType.isGenericOffDutyType() to decide which records extend the run.
                // DriveLimits.getCycleLimit() holds the off duty that resets the shift.
                Duration daily = driverDaily.getDriveLimits(hosAlg.getCountry()).getCycleLimit();
                Duration offDutyDuration = Duration.ZERO;

                // Walks back from the entry before h and skips zero-duration and non-Active
                // entries. It stops at the first entry that is not a generic off-duty type, not
                // treated as off duty and has no exception spans.
                for(int i = hosAlg.indexOfHistory(h.getTimestamp()) - 1; i >= 0; --i) {
                    IDriverHistory cur = (IDriverHistory)hosAlg.getHistoryList().get(i);
                    if (!IDriverHistory.DefaultImpls.calcDuration$default(cur, null, 1, null).isEqual(Duration.ZERO) && cur.getRecordStatus() == RecordStatus.Active) {
                        if (!cur.getEventType().isGenericOffDutyType() && !cur.isTreatedAsOffDuty() && !cur.hasExceptionSpans()) {
                            break;
                        }

                        offDutyDuration = offDutyDuration.plus(new Duration(cur.getTimestamp(), cur.getEndTimestamp()));
                    }
                }

                // An accumulated run exactly equal to the limit from getCycleLimit still passes.
                return !offDutyDuration.isShorterThan(daily);
            } else {
                return result;
            }
        }

        public final boolean isCycleBreakSatisfied(
                @NotNull IHosAlgorithm hosAlg,
                @NotNull IDriverHistory h
        ) {
            boolean result = false;
            // Here h is screened with isGenericOffDutyType, whereas the run below accepts a fixed
            // list of types that includes PersonalUse.
            if (!h.getEventType().isGenericOffDutyType() && !h.isTreatedAsOffDuty() && !h.hasExceptionSpans()) {
                IDriverDaily driverDaily = hosAlg.getDaily(h.getTimestamp());
                // Unlike the other break rules, the cycle break length depends on the daily
                // itself.
                // DriveLimits.getDailyDriveLimit(daily) holds the cycle reset (24h with a 24 hour restart exemption).
                Duration duration = driverDaily.getDriveLimits(hosAlg.getCountry()).getDailyDriveLimit(driverDaily);
                Duration offDutyDuration = Duration.ZERO;

                // PersonalUse time counts toward this run, unlike in isOffDutyBreakSatisfied.
                for(int i = hosAlg.indexOfHistory(h.getTimestamp()) - 1; i >= 0; --i) {
                    IDriverHistory cur = (IDriverHistory)hosAlg.getHistoryList().get(i);
                    if (!IDriverHistory.DefaultImpls.calcDuration$default(cur, null, 1, null).isEqual(Duration.ZERO) && cur.getRecordStatus() == RecordStatus.Active) {
                        if (cur.getEventType() != EventType.OffDuty && cur.getEventType() != EventType.Sleeper
                                && cur.getEventType() != EventType.WaitingAtSite && cur.getEventType() != EventType.PersonalUse
                                && !cur.isTreatedAsOffDuty() && !cur.hasExceptionSpans()) {
                            break;
                        }

                        offDutyDuration = offDutyDuration.plus(new Duration(cur.getTimestamp(), cur.getEndTimestamp()));
                    }
                }

                // The rule passes when the run is at least the limit from
                // getDailyDriveLimit(driverDaily). E.g. a 24 h limit, with Sleeper 10 h and
                // OffDuty 14 h walking back from h, gives exactly 24 h, so true.
                return !offDutyDuration.isShorterThan(duration);
            } else {
                return result;
            }
        }

        @Nullable
        public final IDriverHistory getFirstActiveHistory(
                @NotNull IHosAlgorithm hosAlg,
                @NotNull IDriverHistory driverHistory
        ) {
            // The versions are scanned last to first, so the Active entry nearest the end of the
            // getHistoryVersions list is returned; the result is null when no version is Active.
            Iterable versions = (Iterable)CollectionsKt.reversed((Iterable)hosAlg.getHistoryVersions(driverHistory.getRecordId()));

            Object found;
            search: {
                Iterator iterator = versions.iterator();

               while(iterator.hasNext()) {
                   Object element = iterator.next();
                   IDriverHistory it = (IDriverHistory)element;
                   if (it.getRecordStatus() == RecordStatus.Active) {
                       found = element;
                       break search;
                   }
               }

                found = null;
            }

            return (IDriverHistory)found;
        }

        public final boolean hasInactiveChangeRequested(
                @NotNull IHosAlgorithm hosAlg,
                @NotNull DateTime timeToCheckUntil,
                @NotNull IDriverDaily daily
        ) {
            // All exclusion flags are false. getFilteredHistory keeps only Active records outside
            // ELD mode, so only ELD-mode records can show InactiveChangeRequested here.
            List filtered = getFilteredHistory(hosAlg.getHistoryList(), daily.getStartTime(), timeToCheckUntil, false, false, false);
            // The reversed order only decides which match is met first; the result is just whether
            // any filtered record is waiting on a change request.
            Iterable reversed = (Iterable)CollectionsKt.reversed(filtered);
            Iterator iterator = reversed.iterator();

            Object found;
            while(true) {
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    IDriverHistory it = (IDriverHistory)element;
                    if (it.getRecordStatus() != RecordStatus.InactiveChangeRequested) {
                        continue;
                    }

                    found = element;
                    break;
                }

                found = null;
                break;
            }

            return found != null;
        }

        public final boolean hasLaterHistory(
                @NotNull IHosAlgorithm hosAlg,
                @NotNull IDriverHistory driverHistory
        ) {
            // True when any version of the record has a higher version number than the given one;
            // the reversed order only decides which is found first.
            Iterable versions = (Iterable)CollectionsKt.reversed((Iterable)hosAlg.getHistoryVersions(driverHistory.getRecordId()));

            Object found;
            search: {
                Iterator iterator = versions.iterator();

                while(iterator.hasNext()) {
                    Object element = iterator.next();
                    IDriverHistory it = (IDriverHistory)element;
                    if (it.getVersionNum() > driverHistory.getVersionNum()) {
                        found = element;
                        break search;
                    }
                }

                found = null;
            }

            return (IDriverHistory)found != null;
        }

        @NotNull
        public final List<IDriverHistory> getInactiveHistoryList(
                @NotNull IHosAlgorithm hosAlg,
                @NotNull IDriverHistory driverHistory
        ) {
            Iterable versions = (Iterable)hosAlg.getHistoryVersions(driverHistory.getRecordId());
            Collection inactive = new ArrayList();

            Object item;
            Iterator iterator;
            IDriverHistory it;
            for(iterator = versions.iterator(); iterator.hasNext(); ) {
                item = iterator.next();
                it = (IDriverHistory)item;
                // Collects every non-Active version except this exact object, which is compared by
                // identity and not by equals, so a different object for the same version would
                // still be listed.
                if (it.getRecordStatus() == RecordStatus.Active || it == driverHistory) {
                    continue;
                }

                inactive.add(item);
            }

            return (List)inactive;
        }

        public final IDriverHistory getClearPersonalUseOrYardMoveHistory(
                @NotNull IHosAlgorithm hosAlg,
                @NotNull EventType puYmEventType
        ) {
            // Every type other than PersonalUse is paired with ClearYM.
            EventType cpuymEventType = puYmEventType == EventType.PersonalUse ? EventType.ClearPU : EventType.ClearYM;
            List history = hosAlg.getHistoryList();
            IDriverHistory match = null;

            // Search backwards; a matching clear event ends the search without a match
            for(int i = history.size(); --i >= 0; ) {
                // Walks from the newest entry. The first PU/YM event found is returned unless a
                // matching clear event appears after it. E.g. [PU, ClearPU] gives null and
                // [ClearPU, PU] gives the PU record. Record status is not checked.
                IDriverHistory cur = (IDriverHistory)history.get(i);
                if (cur.getEventType() == puYmEventType) {
                    match = cur;
                    break;
                }

                if (cur.getEventType() == cpuymEventType) {
                    break;
                }
            }

            return match;
        }

        public final boolean isDrivingStartedFromUnknownSource(
                @NotNull List<? extends IDriverHistory> historyList,
                @NotNull IDriverHistory drivingEvent
        ) {
            // Only Driving events are judged; any other type gives false.
            if (drivingEvent.getEventType() != EventType.Driving) {
                return false;
            } else {
                for(int i = historyList.size(); --i >= 0; ) {
                    IDriverHistory h = historyList.get(i);
                    // Walks back over the whole list and considers only Active records strictly
                    // earlier than the driving event; later or inactive ones are passed over
                    // without stopping the walk.
                    if (h.getRecordStatus() == RecordStatus.Active && h.getTimestamp().compareTo(drivingEvent.getTimestamp()) < 0) {
                        // An earlier remark whose note starts with "Switched" or "Attached"
                        // returns true at once.
                        if (h.getEventType() == EventType.Remark && (StringsKt.startsWith(h.getNote(), "Switched", false)
                                || (StringsKt.startsWith(h.getNote(), "Attached", false)))) {
                            return true;
                        }

                        // An earlier Driving record on the same vehicle id returns false.
                        if (h.getEventType() == EventType.Driving && h.getVehicleId() == drivingEvent.getVehicleId()) {
                            return false;
                        }

                        DateTime lastSyncDate = h.getLastChangedDate();
                        // A record last changed at or before the driving start ends the walk, and
                        // the method then returns true; a null change date does not stop the walk.
                        if (lastSyncDate != null && lastSyncDate.compareTo( drivingEvent.getTimestamp()) <= 0) {
                            break;
                        }
                    }
                }

                // Reached when the walk stops or the list runs out without a deciding record, so
                // an empty list gives true.
                return true;
            }
        }

        public final boolean isAsphaltBreakRemark(@NotNull IDriverHistory history) {
            // Exact equality, so a trailing space or a change of case fails; Intrinsics.areEqual
            // takes a null note and returns false.
            return history.getEventType() == EventType.Remark && Intrinsics.areEqual("Beginning Asphalt 30 Minute OnDuty Break",
                    history.getNote());
        }

        public final boolean isHazMatBreakRemark(@NotNull IDriverHistory history) {
            // Same exact-match rule as isAsphaltBreakRemark, for the HazMat break-start text that
            // the non-ELD filter also hides.
            return history.getEventType() == EventType.Remark && Intrinsics.areEqual("Beginning HazMat 30 Minute In-attendance Break",
                    history.getNote());
        }
    }

    /** Small history rules for the duty status and cargo securement jobs. */
    public static final class HistoryUtils {
        /** The event with the latest event time, or null for an empty list. */
        @Nullable
        public static IDriverHistory findLatest(@NotNull List<IDriverHistory> histories) {
            // Ties keep the first listed event because isAfter is strict, and an empty list
            // returns null.
            IDriverHistory latest = null;
            for (IDriverHistory history : histories) {
                if (latest == null || history.getEventTime().isAfter(latest.getEventTime())) {
                    latest = history;
                }
            }
            return latest;
        }

        /** The primary driver keeps a daily log for each day on which an event is made. */
        public static boolean requiresDailyLog(@NotNull IUserSession userSession, @Nullable IDriverDaily driverDaily) {
            // True only when a daily is given and the session reports a primary driver.
            return driverDaily != null && userSession.isPrimary();
        }
    }
}
