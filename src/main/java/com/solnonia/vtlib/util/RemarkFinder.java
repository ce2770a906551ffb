package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.model.IHosAlgorithm;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/*
    Find the remark that added a given HOS exception within the recent logs.
 */
public final class RemarkFinder {
    private final IHosAlgorithm hosAlgo;

    public RemarkFinder(IHosAlgorithm hosAlgo) {
        this.hosAlgo = hosAlgo;
    }

    // Get the search interval of the remark we're looking for: start at 6 days ago, or at the end of
    // a later active log, to now.
    private final Interval getSearchInterval() {
        List<IDriverHistory> logs = hosAlgo.getHistories();
        IHosAlgorithm algo = this.hosAlgo;
        // The end time is rounded by the algorithm, so the interval lines up with its time grid.
        // The start is always 6 days before that rounded end.
        DateTime end = algo.getRoundedTime(DateTime.now());
        DateTime start = end.minusDays(6); // go back 6 days

        // Walk the logs backwards, stop at the first active log that ends inside the interval
        int index = hosAlgo.getWeekIndex(end);
        // Starts at the log for the current week and walks back. This relies on getWeekIndex
        // returning a valid index into getHistories(), and on the logs being ordered by time.
        for ( ; index >= 0; index--) {
            IDriverHistory log = logs.get(index);
            if (log.getRecordStatus() != RecordStatus.Active) continue;
            DateTime t = log.getInterval().getEnd();
            // Both bounds are inclusive. A log ending exactly at the 6-day start, or exactly at
            // now, still moves the start to its end. Logs with no end are skipped.
            if ((t != null) && (start.compareTo(t) <= 0) && (t.compareTo(end) <= 0)) {
                start = t;
                break;
            }
        }

        return new Interval(start,end);
    }

    // Return true if an "Added" remark for the exception exists in the search interval
    // with no later "Removed" remark for it.
    public final boolean hasMatchingRemark(HosException exception) {
        return findRemark(exception) != null;
    }

    // Returns true if the history is a remark with "Added" that mentions the exception.
    private final boolean isAddedRemark(IDriverHistory remrk, HosException exception) {
        String label = remrk.getRecordLabel();
        // A match needs the label to contain both "Added" and the exception's toString() text.
        return ((remrk.getEventType() == EventType.Remark) && kotlin.text.StringsKt.startsWith(label, "Added", false)
                                                           && kotlin.text.StringsKt.contains(label,
                exception.toString(), false));
    }

    private final boolean isRemovedRemark(IDriverHistory remrk, HosException exception) {
        String label = remrk.getRecordLabel();
        return ((remrk.getEventType() == EventType.Remark) && kotlin.text.StringsKt.startsWith(label, "Removed", false)
                && kotlin.text.StringsKt.contains(label,
                exception.toString(), false));
    }

    private final IDriverHistory findRemark(HosException e) {
        Interval i = getSearchInterval();
        List<IDriverHistory> remrks =  this.hosAlgo.getHistories();
        int len = remrks.size();
        boolean done = false;
        IDriverHistory resRemk = null;

        // Walk the remarks backwards and accept an "Added" remark for the exception
        // unless a "Removed" remark for it comes later
        for (int r = len-1; ((r >= 0) && !done) ; r--) {
            IDriverHistory remrk = remrks.get(r);
            // Inactive records are skipped. So are records whose window start lies after the
            // interval, such as future-dated records, and the walk goes on past them.
            if ((remrk.getRecordStatus() != RecordStatus.Active) || (i.isBefore(remrk.getWindowStart()))) continue;
            if (i.contains(remrk.getWindowStart())) {
                // Walking newest first, a "Removed" remark seen before any "Added" one means the
                // exception was later removed. The search stops and returns null.
                if (this.isRemovedRemark(remrk, e) ) { // If this removal remark, setup to reject any match
                    done = true;
                } else if (this.isAddedRemark(remrk, e)) {
                    done = true; resRemk = remrk;
                }
            } else {
                // Histories are walked newest first, so the first record before the interval ends
                // the search. Any "Added" remark older than that is never considered.
                done = true; // reached remarks before the search interval
            }
        }

        return resRemk;
    }
}
