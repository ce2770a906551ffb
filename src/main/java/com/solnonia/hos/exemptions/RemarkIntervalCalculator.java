/*
 * Finds when the agricultural exemption was switched on and off through remark records, and takes
 * such windows out of a duration. findRemarkIntervals walks an ordered history list and pairs
 * Added and Removed remarks into closed or open intervals. Separately, getDurationExcludingRemarks
 * shortens a given interval by the exemption intervals that a history record itself reports. The
 * class holds no state and is reached through INSTANCE or the static getDuration wrapper.
 */
package com.solnonia.hos.exemptions;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.util.DateFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.ReadableDuration;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadableInterval;

public final class RemarkIntervalCalculator {
    public static final RemarkIntervalCalculator INSTANCE;

    public final List<Interval> findRemarkIntervals(List<? extends IDriverHistory> hosList) {
        Intrinsics.checkParameterIsNotNull(hosList, "hosList");
        // Start of the window now open; null means none is open, so this value is the whole
        // pairing state between Added and Removed remarks.
        DateTime addedTime = (DateTime) null;
        List<Interval> intervals = new ArrayList<>();
        Iterator<? extends IDriverHistory> iterator = hosList.iterator();
        while (iterator.hasNext()) {
            IDriverHistory h = iterator.next();
            // Records that are not active, or are not remarks, are skipped and can neither open
            // nor close a window.
            if (h.getRecordStatus() == RecordStatus.Active && h.getEventType() == EventType.Remark) {
                // A second Added remark while a window is open is ignored, so the window keeps its
                // earliest start.
                if (this.isAddedRemark(h) && addedTime == null) {
                    addedTime = h.getWindowStart();
                }

                // A Removed remark with no open window is ignored. Example: Added at 08:00, Added
                // at 09:00, Removed at 11:00 gives one interval 08:00 to 11:00. The list must be
                // in time order, because Joda's Interval rejects an end before its start.
                if (addedTime != null && this.isRemovedRemark(h)) {
                    DateTime removedTime = h.getWindowStart();
                    Interval interval = new Interval((ReadableInstant) addedTime, (ReadableInstant) removedTime);
                    intervals.add(interval);
                    addedTime = (DateTime) null;
                }

            }
        }

        // An "Added" remark without a matching "Removed" remark leaves the interval open
        if (addedTime != null) {
            // The far-future end keeps the window in force for any later instant.
            Interval openInterval = new Interval((ReadableInstant) addedTime, (ReadableInstant) DateFormatter.INSTANCE.getFarFuture());
            intervals.add(openInterval);
        }

        return intervals;
    }

    public final Duration getDurationExcludingRemarks(IDriverHistory history, Interval intervalToShorten) {
        Intrinsics.checkParameterIsNotNull(history, "history");
        Intrinsics.checkParameterIsNotNull(intervalToShorten, "intervalToShorten");
        // With no exemption intervals the whole length counts.
        if (!history.hasExemptionIntervals()) {
            Duration fullDuration = intervalToShorten.toDuration();
            Intrinsics.checkExpressionValueIsNotNull(fullDuration, "intervalToShorten.toDuration()");
            return fullDuration;
        } else {
            List intervals = history.getExemptionIntervals();
            Iterable intervalIterable = (Iterable) intervals;
            boolean fullyContained;
            // An empty list reports no containment and falls through to the overlap sum, which
            // then takes nothing away.
            if (intervalIterable instanceof Collection && ((Collection) intervalIterable).isEmpty()) {
                fullyContained = false;
            } else {
                Iterator containIterator = intervalIterable.iterator();

                while (true) {
                    if (containIterator.hasNext()) {
                        Interval it = (Interval) containIterator.next();
                        if (!it.contains((ReadableInterval) intervalToShorten)) {
                            continue;
                        }

                        fullyContained = true;
                        break;
                    }

                    fullyContained = false;
                    break;
                }
            }

            // The whole interval lies inside one of the exemption intervals
            if (fullyContained) {
                Duration zero = Duration.ZERO;
                Intrinsics.checkExpressionValueIsNotNull(zero, "Duration.ZERO");
                return zero;
            } else {
                // Each exemption's overlap with the interval is summed and subtracted; Joda's
                // overlap returns null when the two do not overlap, and that adds zero. Example:
                // 10:00 to 14:00 against exemptions 09:00 to 11:00 and 13:00 to 15:00 overlaps 1h
                // plus 1h, so 2h remain.
                Duration overlappedDurations = Duration.ZERO;
                Iterator overlapIterator = ((Iterable) intervals).iterator();

                while (overlapIterator.hasNext()) {
                    Interval interval = (Interval) overlapIterator.next();
                    Interval overlap = interval.overlap((ReadableInterval) intervalToShorten);
                    Duration duration;
                    if (overlap != null) {
                        duration = overlap.toDuration();
                        if (duration != null) {
                            overlappedDurations = overlappedDurations.plus((ReadableDuration) duration);
                            continue;
                        }
                    }

                    duration = Duration.ZERO;
                    overlappedDurations = overlappedDurations.plus((ReadableDuration) duration);
                }

                Duration result = intervalToShorten.toDuration().minus((ReadableDuration) overlappedDurations);
                Intrinsics.checkExpressionValueIsNotNull(result, "intervalToShorten.toDura\u2026us(sumOverlappedDuration)");
                return result;
            }
        }
    }

    /**
     * Static form of getDurationExcludingRemarks.
     */
    public static Duration getDuration(IDriverHistory history, Interval interval) {
        return INSTANCE.getDurationExcludingRemarks(history, interval);
    }

    private final boolean isAddedRemark(IDriverHistory history) {
        String remark = history.getRecordLabel();
        // Case-sensitive: the label must start with "Added" and contain the Agricultural
        // exception's toString text anywhere.
        return history.getEventType() == EventType.Remark && StringsKt.startsWith(remark, "Added", false) && StringsKt.contains((CharSequence) remark, (CharSequence) HosException.Agricultural.toString(), false);
    }

    private final boolean isRemovedRemark(IDriverHistory history) {
        String remark = history.getRecordLabel();
        // Mirrors isAddedRemark, but with the "Removed" prefix.
        return history.getEventType() == EventType.Remark && StringsKt.startsWith(remark, "Removed", false) && StringsKt.contains((CharSequence) remark, (CharSequence) HosException.Agricultural.toString(), false);
    }

    private RemarkIntervalCalculator() {
    }

    static {
        // Built once at class load; the private constructor keeps this the only instance.
        RemarkIntervalCalculator instance = new RemarkIntervalCalculator();
        INSTANCE = instance;
    }
}
