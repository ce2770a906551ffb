/*
 * Splits the span from beginTime to endTime into drive, off-duty, sleeper, on-duty and
 * waiting-at-site totals by walking a driver history list once in the constructor. Each gap
 * between consecutive window starts is charged to the record that began it. Remark records cut a
 * span but keep the previous record's type, and the optional mapping folds driving into on duty
 * and sleeper and waiting time into off duty. The totals are fixed after construction and read
 * back through the getters.
 */
package com.solnonia.hos.gaintime;

import com.solnonia.hos.exemptions.RemarkIntervalCalculator;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public final class DutyTimeSummary {

    private final boolean treatDrivingAsOnDuty;
    private final Duration driveTime;
    private final Duration offDutyTime;
    private final Duration sleepTime;
    private final Duration onDutyTime;
    private final Duration waitingAtWellSiteTime;

    /**
     * Create a DutyTimeSummary for the given list of duty statuses.
     *
     * @param historyList                The list of duty statuses to compute the totals for.
     * @param beginTime                  The time to start summing the totals.
     * @param endTime                    The time to stop summing the totals.
     * @param treatDrivingAsOnDuty       True to treat Driving records as On Duty, and
     *                                   WaitingAtSite and Sleeper records as Off Duty.
     */
    public DutyTimeSummary(
        final List<? extends IDriverHistory> historyList,
        final DateTime beginTime,
        final DateTime endTime,
        final boolean treatDrivingAsOnDuty
    ) {
        this.treatDrivingAsOnDuty = treatDrivingAsOnDuty;

        Duration calcDriveTime = Duration.ZERO;
        Duration calcOffDutyTime = Duration.ZERO;
        Duration calcOnDutyTime = Duration.ZERO;
        Duration calcSleepTime = Duration.ZERO;
        Duration calcWaitingAtWellSiteTime = Duration.ZERO;

        // An empty list leaves every total at zero. The walk assumes records are ordered by window
        // start; otherwise an interval below could end before it starts, which Joda's Interval
        // rejects with an exception.
        if (!historyList.isEmpty()) {
            // Until an earlier counted record replaces it, the first list entry, active or not,
            // owns the span from beginTime to the first counted record.
            IDriverHistory startHist = historyList.get(0);
            EventType startHistEventType = mapEventType(startHist.getEventType());
            DateTime startHistWindowStart = beginTime;

            for (IDriverHistory history : historyList) {
                if (history.getRecordStatus() != RecordStatus.Active || !history.isProcessed()) continue;
                // Window start rounded down to the minute.
                DateTime windowStartTime = DateTimeExtensionsKt.roundDownToMinute(history.getWindowStart());

                // Records starting before beginTime only update the record in effect at beginTime.
                // For example, with non-personal, non-first records Driving at 07:30 and OnDuty at
                // 09:00, beginTime 08:00 and endTime 10:00, 08:00 to 09:00 goes to drive time and
                // 09:00 to 10:00 to on duty, less any remark exclusions.
                if (windowStartTime.compareTo(beginTime) < 0) {
                    startHist = history;
                    startHistEventType = mapEventType(history.getEventType());
                    continue;
                }

                // A record at or after endTime ends the walk, and the code after the loop closes
                // the last span at endTime.
                if (endTime.compareTo(windowStartTime) <= 0) break;

                Interval timeInterval = new Interval(startHistWindowStart, windowStartTime);
                Duration duration = RemarkIntervalCalculator.INSTANCE.getDurationExcludingRemarks(startHist, timeInterval);

                // Branch order matters: a personal record is never counted as driving, and a
                // record flagged first always lands in on duty whatever its type.
                if (startHistEventType == EventType.Driving && !startHist.isPersonal() && !startHist.isFirst()) {
                    calcDriveTime = calcDriveTime.plus(duration);
                } else if ((startHistEventType.isOffDutyType() || startHist.isPersonal()) && !startHist.isFirst()) {
                    calcOffDutyTime = calcOffDutyTime.plus(duration);
                } else if (startHistEventType == EventType.Sleeper && !startHist.isFirst()) {
                    calcSleepTime = calcSleepTime.plus(duration);
                } else if (startHistEventType.isOnDutyType() || startHist.isFirst()) {
                    calcOnDutyTime = calcOnDutyTime.plus(duration);
                } else if (startHistEventType == EventType.WaitingAtSite) {
                    calcWaitingAtWellSiteTime = calcWaitingAtWellSiteTime.plus(duration);
                }

                // For an agriculture exception, the span measured by calcDurationBetween is added
                // to off duty in addition to the bucket chosen above.
                if (startHist.isAgricultureException()) {
                    final Duration remarkDuration = startHist.calcDurationBetween(startHistWindowStart, windowStartTime);
                    calcOffDutyTime = calcOffDutyTime.plus(remarkDuration);
                }

                IDriverHistory nextHistory = history;
                EventType nextHistoryEventType = history.getEventType();
                // A Remark keeps the owning record and its type, and only the boundary moves, so
                // the next span still goes to the same record.
                boolean startNewInterval = nextHistoryEventType != EventType.Remark;

                if (nextHistoryEventType == EventType.Remark) {
                    nextHistory = startHist;
                    nextHistoryEventType = startHistEventType;
                }

                startHist = nextHistory;

                if (startNewInterval) {
                    // The raw type of a new record is mapped here, while for a Remark the kept
                    // type is already mapped and is not mapped again.
                    startHistEventType = mapEventType(nextHistoryEventType);
                }
                startHistWindowStart = windowStartTime;
            }

            // This closes the last open span at endTime; a beginTime after endTime would make this
            // interval end before it starts and throw.
            Duration duration = RemarkIntervalCalculator.INSTANCE.getDurationExcludingRemarks(startHist, new Interval(startHistWindowStart, endTime));

            if (startHistEventType == EventType.Driving && !startHist.isPersonal() && !startHist.isFirst()) {
                calcDriveTime = calcDriveTime.plus(duration);
            } else if ((startHistEventType.isOffDutyType() || startHist.isPersonal()) && !startHist.isFirst()) {
                calcOffDutyTime = calcOffDutyTime.plus(duration);
            } else if (startHistEventType == EventType.Sleeper && !startHist.isFirst()) {
                calcSleepTime = calcSleepTime.plus(duration);
            } else if (startHistEventType.isOnDutyType() || startHist.isFirst()) {
                calcOnDutyTime = calcOnDutyTime.plus(duration);
            } else if (startHistEventType == EventType.WaitingAtSite) {
                calcWaitingAtWellSiteTime = calcWaitingAtWellSiteTime.plus(duration);
            }

            if (startHist.isAgricultureException()) {
                final Duration remarkDuration = startHist.calcDurationBetween(startHistWindowStart, endTime);
                calcOffDutyTime = calcOffDutyTime.plus(remarkDuration);
            }
        }

        driveTime = calcDriveTime;
        offDutyTime = calcOffDutyTime;
        sleepTime = calcSleepTime;
        onDutyTime = calcOnDutyTime;
        waitingAtWellSiteTime = calcWaitingAtWellSiteTime;
    }

    public final Duration getDriveTime() {
        return driveTime;
    }

    public final Duration getOffDutyTime() {
        return offDutyTime;
    }

    public final Duration getOnDutyTime() {
        return onDutyTime;
    }

    public final Duration getSleepTime() {
        return sleepTime;
    }

    public final Duration getWaitingAtWellSiteTime() {
        return waitingAtWellSiteTime;
    }

    /**
     * Returns duration of: [driveTime] + [offDutyTime] + [onDutyTime] + [sleepTime] + [waitingAtWellSiteTime]
     */
    public final Duration getTotalTime() {
        return driveTime
            .plus(offDutyTime)
            .plus(onDutyTime)
            .plus(sleepTime)
            .plus(waitingAtWellSiteTime);
    }

    /**
     * With treatDrivingAsOnDuty false the type passes through unchanged; with it true, only
     * Driving, WaitingAtSite and Sleeper are rewritten.
     */
    private EventType mapEventType(final EventType eventType) {
        EventType mappedEventType = eventType;
        if (treatDrivingAsOnDuty) {
            if (eventType == EventType.Driving) {
                mappedEventType = EventType.OnDuty;
            } else if (eventType == EventType.WaitingAtSite || eventType == EventType.Sleeper) {
                mappedEventType = EventType.OffDuty;
            }
        }
        return mappedEventType;
    }
}
