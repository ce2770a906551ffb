/*
 * Stateless helpers that read time figures from an HOS algorithm: duty totals over a range through
 * DutyTimeSummary, and used or remaining driving-span time around an instant via the daily that
 * contains it.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.gaintime.DutyTimeSummary;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.model.IHosAlgorithm;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public final class HosTimeCalculator {

    public static final HosTimeCalculator INSTANCE = new HosTimeCalculator();

    private HosTimeCalculator() {
    }

    public static Duration totalHosTime(IHosAlgorithm hosAlg, DateTime beginTime, DateTime endTime) {
        DutyTimeSummary dutyTimeSummary = new DutyTimeSummary(hosAlg.getHistories(), beginTime, endTime, false);
        // Adds on-duty and drive time, since the summary reports them separately.
        return dutyTimeSummary.getOnDutyTime().plus(dutyTimeSummary.getDriveTime());
    }

    public static Duration onDutyTimeAt(IHosAlgorithm hosAlg, DateTime instant) {
        return hosAlg.getDrivingSpan(instant, hosAlg.getDailyAt(instant)).getUsed();
    }

    public static Duration driveTimeAt(IHosAlgorithm hosAlg, DateTime instant) {
        IDriverDaily dailyAt = hosAlg.getDailyAt(instant);
        // Unlike onDutyTimeAt, the span is evaluated at the end of the instant's daily, so any
        // instant within the same daily gives the same result.
        return hosAlg.getDrivingSpan(dailyAt.getEndTime(), dailyAt).getLeft();
    }

    public static DateTime firstEventTimeInRange(IHosAlgorithm hosAlg, DateTime beginTime, DateTime endTime) {
        // Lazy pipeline: the range's filtered histories are kept by DrivingRecordFilter and mapped
        // to span starts by TimeExtractor, with null starts dropped.
        Iterator iterator = kotlin.sequences.SequencesKt.mapNotNull(kotlin.sequences.SequencesKt.filter(CollectionsKt.asSequence((Iterable) HosHistoryUtils.Companion.getFilteredHistory$default(HosHistoryUtils.Companion, hosAlg.getHistories(), beginTime, endTime, false, false, false, 56, null)), DrivingRecordFilter.INSTANCE), TimeExtractor.INSTANCE).iterator();
        // First span start of a processed record that lies inside the range
        while (iterator.hasNext()) {
            DateTime eventTime = (DateTime) iterator.next();
            // Joda intervals include beginTime and exclude endTime, so an event exactly at endTime
            // is not returned.
            if (new Interval(beginTime, endTime).contains(eventTime)) {
                return eventTime;
            }
        }
        return null;
    }
}
