/*
 * Computes Canadian hours-of-service totals and limit spans for one driver from an ordered list of
 * history records, building on AbstractHosAlgorithm with the country fixed to Canada. Each query
 * finds a position in the shared history list through the inherited findStartIndex, findEndIndex
 * or findResetStartIndex, then scans backward or forward and skips records whose act() is false.
 * Most cycle-based queries start from findCycleResetIndex, which is the latest on-duty record with
 * enough off-duty time before it to meet the cycle limit. calcDriveOnDutyElapsed recomputes the
 * drive, on-duty and elapsed totals behind the span methods in full on every call. The off-duty
 * blocks are gathered only once, at construction.
 */
package com.solnonia.hos.algorithm;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.canada.AlbertaBreakHoursRule;
import com.solnonia.hos.canada.AlbertaShiftDriveHoursRule;
import com.solnonia.hos.canada.AlbertaShiftDutyHoursRule;
import com.solnonia.hos.canada.Can24HourOffDutyRule;
import com.solnonia.hos.canada.CanCycle1DutyRule;
import com.solnonia.hos.canada.CanCycle2DutyRule;
import com.solnonia.hos.canada.CanDailyOffDutyRule;
import com.solnonia.hos.canada.CanadaCycle2OffDutyRule;
import com.solnonia.hos.canada.CanadaDailyDriveHoursRule;
import com.solnonia.hos.canada.CanadaDailyDutyHoursRule;
import com.solnonia.hos.canada.CanadaOilWellServiceRule;
import com.solnonia.hos.canada.ShiftDriveHoursRule;
import com.solnonia.hos.canada.ShiftDutyHoursRule;
import com.solnonia.hos.canada.ShiftElapsedHoursRule;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.JodaUtil;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Interval;

public final class CanadaHosCalculator extends AbstractHosAlgorithm {

    /**
     * Simple class name, used as the prefix of the RuntimeException messages for unsupported
     * cycles and missing breaks.
     */
    private final String tag;
    private final Duration coreOffDuty8Hours;
    private final Duration offDuty10Hours;
    /**
     * Collected once in the constructor, and findFirstRecord returns a read-only copy, so this
     * list does not follow later changes to the history list.
     */
    private final List<OffDutyBlock> offDutyBlocks;

    /**
     * A run of consecutive active off-duty records merged into one interval, from the first
     * record's start to the last one's end, kept together with those records.
     */
    private static final class OffDutyBlock {
        private final Interval interval;
        private final List<IDriverHistory> hosEvents;

        public OffDutyBlock(Interval offDutyInt, List<? extends IDriverHistory> hos) {
            this.interval = offDutyInt;
            this.hosEvents = (List<IDriverHistory>) hos;
        }
    }

    public CanadaHosCalculator(IUserPreferenceUtil userPrefs, IDriverDailyCache driverDailyCache, List<? extends IDriverHistory> historyList) {
        super(userPrefs, driverDailyCache, historyList, Country.Canada);
        this.tag = CanadaHosCalculator.class.getSimpleName();
        this.coreOffDuty8Hours = Duration.standardHours(8L);
        this.offDuty10Hours = Duration.standardHours(10L);
        // Called after super(...) has been given historyList, since findFirstRecord reads the
        // records through getHistories().
        this.offDutyBlocks = this.findFirstRecord(this.getHistories());
    }

    /**
     * Chooses the rule set from the daily's cycle and builds fresh rule instances, each given this
     * calculator, on every call. The four Canadian south and north cycles share the same eleven
     * rules, and Alberta uses three Alberta rules. Any other cycle throws a RuntimeException, so a
     * daily must carry one of these five cycles.
     */
    @Override
    protected IDrivingRule[] getDrivingRules(IDriverDaily daily) {
        IDrivingRule[] rules;
        Cycle cycle = daily.getCycle();
        switch(cycle) {
            case Can70hr7daysSouth:
            case Can120hr14daysSouth:
            case Can80hr7daysNorth:
            case Can120hr14daysNorth:
                rules = new IDrivingRule[]{new CanDailyOffDutyRule(this), new CanadaDailyDriveHoursRule(this), new CanadaDailyDutyHoursRule(this), new ShiftDriveHoursRule(this), new ShiftDutyHoursRule(this), new ShiftElapsedHoursRule(this), new Can24HourOffDutyRule(this), new CanCycle1DutyRule(this), new CanCycle2DutyRule(this), new CanadaCycle2OffDutyRule(this), new CanadaOilWellServiceRule(this)};
                break;
            case Alberta:
                rules = new IDrivingRule[]{new AlbertaBreakHoursRule(this), new AlbertaShiftDriveHoursRule(this), new AlbertaShiftDutyHoursRule(this)};
                break;
            default:
                throw new RuntimeException("" + this.tag + " setUpDrivingRules");
        }

        return rules;
    }

    // Groups consecutive active off-duty records into blocks
    private final List<OffDutyBlock> findFirstRecord(List<? extends IDriverHistory> histories) {
        // i starts at -1 because the outer loop increments before reading. Once i passes the end,
        // the method returns a read-only copy of the blocks, so an empty history gives an empty
        // list.
        List<OffDutyBlock> blocks = new ArrayList<>();
        int i = -1;

        while(true) {
            if(++i >= histories.size()) {
                return CollectionsKt.toList(blocks);
            }

            if(histories.get(i).act() && histories.get(i).getEventType().isGenericOffDutyType()) {
                DateTime offDutyStart = histories.get(i).getStartTime();
                DateTime offDutyEnd = histories.get(i).getEndTime();
                List<IDriverHistory> hosEvents = new ArrayList<>();
                hosEvents.add(histories.get(i));

                // Inactive records are skipped without closing the block, and the first active
                // record that is not off duty closes it. The outer increment then moves past that
                // record, which cannot start a block anyway. Example: Off 00:00-02:00, an inactive
                // record, Sleeper 02:00-05:00, then Driving gives one block 00:00-05:00 holding
                // the two off-duty records.
                while(true) {
                    if(++i < histories.size()) {
                        IDriverHistory nxtRec = histories.get(i);
                        if(!nxtRec.act()) {
                            continue;
                        }

                        if(nxtRec.getEventType().isGenericOffDutyType()) {
                            offDutyEnd = nxtRec.getEndTime();
                            hosEvents.add(nxtRec);
                            continue;
                        }
                    }

                    // Reaching the end of the list also closes the block here. Joda's Interval
                    // rejects an end before its start, so the records are expected in time order.
                    Interval offDutyInt = new Interval(offDutyStart, offDutyEnd);
                    blocks.add(new CanadaHosCalculator.OffDutyBlock(offDutyInt, CollectionsKt.toList(hosEvents)));
                    break;
                }
            }
        }
    }

    /**
     * Walks backward from findEndIndex(instant) to findResetStartIndex(instant) and adds each
     * active non-personal Driving or OnDuty record's duration up to the instant. After each
     * addition it looks back from that record over active off-duty or personal records. If one of
     * them starts at least 24 hours before the added record's start, the running sum is returned.
     * Example: off duty from 00:00 on day 1 and on duty from 02:00 on day 2 are 26 hours apart, so
     * the sum stops there. The result is zero when the end index lies before the reset start.
     */
    public final Duration findLastResetTime(DateTime instant) {
        Duration sum = Duration.ZERO;
        int resetStartIndex = this.findResetStartIndex(instant);
        int endIndex = this.findEndIndex(instant);
        if(endIndex >= resetStartIndex) {
            do {
                IDriverHistory history = this.getHistories().get(endIndex);
                if(history.act()) {
                    EventType eventType = history.getEventType();
                    if(!history.isPersonal() && (eventType == EventType.Driving || eventType == EventType.OnDuty)) {
                        sum = sum.plus(history.getDurationUntil(instant));
                        DateTime start = history.getStartTime();

                        // This look-back is not bounded by resetStartIndex. It passes over
                        // inactive records and stops at the first active non-personal record that
                        // is not off duty.
                        for(int j = endIndex - 1; j >= 0; --j) {
                            IDriverHistory hist = this.getHistories().get(j);
                            if(hist.act()) {
                                if(!hist.isPersonal() && !hist.getEventType().isGenericOffDutyType()) {
                                    break;
                                }

                                // 24 hours off duty before this record end the sum
                                if(new Duration(hist.getStartTime(), start).compareTo(Duration.standardHours(24L)) >= 0) {
                                    return sum;
                                }
                            }
                        }
                    }
                }

                // Checking before decrementing makes the reset start index the last record
                // visited.
                if(endIndex == resetStartIndex) {
                    break;
                }

                --endIndex;
            } while(true);
        }

        return sum;
    }

    /**
     * Uses the same backward walk as findLastResetTime. It stops at the latest on-duty or driving
     * record that has an off-duty or personal stretch before it starting at least 24 hours
     * earlier. It then returns the time from that record's rounded start to the instant. Throws a
     * RuntimeException when no such record lies between the reset start and end indexes.
     */
    public final Duration breakSpan(DateTime instant) {
        int resetStartIndex = this.findResetStartIndex(instant);
        int endIndex = this.findEndIndex(instant);
        if(endIndex >= resetStartIndex) {
            do {
                IDriverHistory history = this.getHistories().get(endIndex);
                if(history.act()) {
                    EventType eventType = history.getEventType();
                    if(!history.isPersonal() && (eventType == EventType.Driving || eventType == EventType.OnDuty)) {
                        DateTime start = history.getStartTime();

                        for(int j = endIndex - 1; j >= 0; --j) {
                            IDriverHistory hist = this.getHistories().get(j);
                            if(hist.act()) {
                                if(!hist.isPersonal() && !hist.getEventType().isGenericOffDutyType()) {
                                    break;
                                }

                                if(new Duration(hist.getStartTime(), start).compareTo(Duration.standardHours(24L)) >= 0) {
                                    start = this.getRoundedTime(start);
                                    return new Duration(start, instant);
                                }
                            }
                        }
                    }
                }

                if(endIndex == resetStartIndex) {
                    break;
                }

                --endIndex;
            } while(true);
        }

        throw new RuntimeException("" + this.tag + " calcCanDaysOnDutyWithout24OffDutyHours");
    }

    /**
     * Counts whole days of off duty inside a 24-day window that ends one day after the instant's
     * rounded time. The count is returned as a Duration of that many 24-hour days.
     */
    public final Duration recalculateFrom(DateTime instant) {
        Days offDutyDays = Days.ZERO;
        // Window start = rounded instant + 1 day - 24 days; a rounded instant of day 30 at 00:00
        // gives a window starting at day 7, 00:00.
        DateTime startOf24DayInt = this.getRoundedTime(instant);
        startOf24DayInt = startOf24DayInt.plusDays(1);
        startOf24DayInt = startOf24DayInt.minusDays(24);

        // Stops at the first active record that ends at or before the window start; only
        // non-personal Driving, OnDuty or YardMoves records act as anchors.
        for(int i = this.findEndIndex(instant); i >= 0; --i) {
            IDriverHistory hist = this.getHistories().get(i);
            if(hist.act()) {
                if(hist.getEndTime().compareTo(startOf24DayInt) <= 0) {
                    break;
                }

                EventType eventType = hist.getEventType();
                if(!hist.isPersonal() && (eventType == EventType.Driving || eventType == EventType.OnDuty || eventType == EventType.YardMoves)) {
                    DateTime end = hist.getStartTime();
                    DateTime start = hist.getStartTime();

                    for(int j = i - 1; j >= 0; --j) {
                        IDriverHistory prevEvent = this.getHistories().get(j);
                        if(prevEvent.act()) {
                            // The stretch extends back over active off-duty-type records and
                            // personal records of any type. An active on-duty record, or a record
                            // ending at or before the window start, stops it; inactive records are
                            // skipped.
                            if(!prevEvent.getEventType().isGenericOffDutyType() && !prevEvent.isPersonal() || prevEvent.getEndTime().compareTo(startOf24DayInt) <= 0) {
                                break;
                            }

                            start = prevEvent.getStartTime();
                        }
                    }

                    // The length runs from the stretch start, clipped to the window start, to the
                    // anchor's start, so an anchor with no off duty before it gives zero.
                    Duration offDutyLen = new Duration(DateTimeExtensionsKt.maxDateTime(start, startOf24DayInt), end);
                    if(offDutyLen.compareTo(Duration.standardHours(24L)) >= 0) {
                        // Only stretches of 24 hours or more count, and toStandardDays truncates,
                        // so 50 hours adds 2 days.
                        offDutyDays = offDutyDays.plus(offDutyLen.toStandardDays());
                    }
                }
            }
        }

        return offDutyDays.toStandardDuration();
    }

    /**
     * Sums from the cycle reset index up to the instant, with each record clipped by
     * getDurationUntil. Drive time comes from Driving records, on-duty time from non-personal
     * Driving and OnDuty records, and elapsed time from every active record. Qualifying sleeper
     * periods are left out of elapsed time, and they can pair with the previous qualifying sleeper
     * to drop the totals gathered before it. The scan stops at the first active record starting at
     * or after the instant.
     */
    private final AbstractHosAlgorithm.DriveOnDutyElapsed calcDriveOnDutyElapsed(DateTime instant) {
        TriSpan weeklySpan = this.getWeeklySpan(instant);
        // When the weekly span's limit is zero or less, all three totals are zero and no records
        // are read.
        if(weeklySpan.getLeft().compareTo(Duration.ZERO) <= 0) {
            return new AbstractHosAlgorithm.DriveOnDutyElapsed(Duration.ZERO, Duration.ZERO, Duration.ZERO);
        } else {
            Duration driveTime = Duration.ZERO;
            Duration onDutyTime = Duration.ZERO;
            Duration elapsedTime = Duration.ZERO;
            IDriverHistory lastRec = null;
            Duration lastDriveTime = Duration.ZERO;
            Duration lastOnDuty = Duration.ZERO;
            Duration lastElapsed = Duration.ZERO;
            int cycleResetIndex = this.findCycleResetIndex(instant);
            int size = this.getHistories().size();

            for(int i = cycleResetIndex; i < size; ++i) {
                IDriverHistory hist = this.getHistories().get(i);
                if(hist.act()) {
                    if(hist.getStartTime().compareTo(instant) >= 0) {
                        break;
                    }

                    Duration histDuration = hist.getDurationUntil(instant);
                    // A sleeper record qualifies at 4 hours or more if the daily has co-drivers,
                    // otherwise at 2 hours. A pair must then reach 8 hours with co-drivers, or the
                    // daily's extended limit without them.
                    if(hist.getEventType() == EventType.Sleeper) {
                        IDriverDaily breakDaily = this.getDailyAt(hist.getStartTime());
                        Duration sleeperTime;
                        Duration splitLimit;
                        if(this.hasSplitSleeper(breakDaily)) {
                            sleeperTime = Duration.standardHours(4L);
                            splitLimit = Duration.standardHours(8L);
                        } else {
                            sleeperTime = Duration.standardHours(2L);
                            splitLimit = breakDaily.getDriveLimits(Country.Canada).getExtendedLimit(breakDaily);
                        }

                        if(histDuration.compareTo(sleeperTime) >= 0) {
                            Duration lastRecDuration = lastRec != null ? lastRec.getDurationUntil(instant) : null;
                            if(lastRecDuration == null) {
                                lastRecDuration = Duration.ZERO;
                            }

                            // lastRec is the previous qualifying sleeper. With co-drivers, an
                            // earlier 5 hours plus the current 4 hours give 9 hours, which reaches
                            // the 8-hour pair limit. With no previous sleeper, only this record's
                            // length is compared.
                            boolean isBreak = lastRecDuration.plus(hist.getDurationUntil(instant)).compareTo(splitLimit) >= 0;
                            boolean noShiftViolation = true;

                            // Scans back to the nearest earlier sleeper record, going no lower
                            // than index 1. Any CAN_SHIFT_DRIVE_HOURS, CAN_SHIFT_DUTY_HOURS or
                            // CAN_SHIFT_ELAPSED_HOURS violation on an active record in between
                            // blocks the split. The inner break only leaves the violation list,
                            // not this scan.
                            for(int lastWasSleeper = i - 1; lastWasSleeper >= 1; --lastWasSleeper) {
                                IDriverHistory prevHist = this.getHistories().get(lastWasSleeper);
                                if(prevHist.act()) {
                                    if(prevHist.getEventType() == EventType.Sleeper) {
                                        break;
                                    }

                                    for(IDriverViolation v : prevHist.getCalc().getViolations()) {
                                        if(v.getDrivingRuleType() == DrivingRuleType.CAN_SHIFT_DRIVE_HOURS || v.getDrivingRuleType() == DrivingRuleType.CAN_SHIFT_DUTY_HOURS || v.getDrivingRuleType() == DrivingRuleType.CAN_SHIFT_ELAPSED_HOURS) {
                                            noShiftViolation = false;
                                            break;
                                        }
                                    }
                                }
                            }

                            // The totals before this sleeper are saved for the next pairing. If
                            // the pair qualifies, the totals saved at the previous sleeper,
                            // meaning everything counted before it, are removed.
                            Duration prevDriveTime = driveTime;
                            Duration prevOnDuty = onDutyTime;
                            Duration prevElapsed = elapsedTime;

                            // A qualifying split sleeper removes the time before the previous sleeper period
                            if(isBreak & noShiftViolation) {
                                driveTime = driveTime.minus(lastDriveTime);
                                onDutyTime = onDutyTime.minus(lastOnDuty);
                                elapsedTime = elapsedTime.minus(lastElapsed);
                            }

                            // Subtracting the sleeper's duration here cancels the elapsed-time
                            // addition below, so a qualifying sleeper adds nothing to elapsed
                            // time.
                            elapsedTime = elapsedTime.minus(histDuration);
                            lastRec = hist;
                            lastDriveTime = prevDriveTime;
                            lastOnDuty = prevOnDuty;
                            lastElapsed = prevElapsed;
                        }
                    }

                    // Driving adds to drive time whether or not it is marked personal, while
                    // on-duty time below excludes personal records.
                    if(hist.getEventType() == EventType.Driving) {
                        driveTime = driveTime.plus(histDuration);
                    }

                    if(!hist.isPersonal() && (hist.getEventType() == EventType.Driving || hist.getEventType() == EventType.OnDuty)) {
                        onDutyTime = onDutyTime.plus(histDuration);
                    }

                    elapsedTime = elapsedTime.plus(histDuration);
                }
            }

            return new AbstractHosAlgorithm.DriveOnDutyElapsed(driveTime, onDutyTime, elapsedTime);
        }
    }

    /**
     * Uses the remaining limit of the daily in effect at the cycle reset record, paired with the
     * drive time since that reset.
     */
    @Override
    public TriSpan getOnDutySpan(DateTime instant, IDriverDaily daily) {
        IDriverDaily breakDaily = this.asphaltBreakSpan(instant, daily);
        Duration onDutyLimit = breakDaily.getDriveLimits(Country.Canada).getRemainingLimit(breakDaily);
        Duration driveTime = this.calcDriveTime(instant);
        return new TriSpan(onDutyLimit, driveTime);
    }

    /**
     * Pairs the given daily's available limit with the on-duty time since the cycle reset.
     */
    @Override
    public TriSpan getSleeperSpan(DateTime instant, IDriverDaily daily) {
        Duration onDuty = this.calcOnDutyTime(instant);
        Duration sleeperLimit = daily.getDriveLimits(Country.Canada).getAvailableLimit(daily);
        return new TriSpan(sleeperLimit, onDuty);
    }

    /**
     * Pairs the rest limit of the daily chosen by asphaltBreakSpan with the elapsed time since the
     * cycle reset.
     */
    @Override
    public TriSpan getOffDutySpan(DateTime instant, IDriverDaily daily) {
        IDriverDaily breakDaily = this.asphaltBreakSpan(instant, daily);
        Duration offDutyLimit = breakDaily.getDriveLimits(Country.Canada).getRestLimit(breakDaily);
        Duration elapsedTime = this.calcElapsedTime(instant);
        return new TriSpan(offDutyLimit, elapsedTime);
    }

    /**
     * Personal use is given the largest duration JodaUtil provides as its limit, with nothing
     * used.
     */
    @Override
    public TriSpan getPersonalUseSpan(DateTime instant, IDriverDaily daily) {
        Duration maxDuration = JodaUtil.INSTANCE.getMAX_DURATION();
        Duration wtf = Duration.ZERO;
        return new TriSpan(maxDuration, wtf);
    }

    /**
     * Pairs a fixed 6-hour limit with the time from the end of the last valid break to the
     * instant.
     */
    public final TriSpan recalculateViolations(DateTime instant) {
        DateTime lastBreakEnd = this.findLastBreakEnd(instant);
        Interval timeSinceLastBreakInt = new Interval(lastBreakEnd, instant);
        Duration timeSinceLastBreak = timeSinceLastBreakInt.toDuration();
        Duration drivingLimit = Duration.standardHours(6L);
        return new TriSpan(drivingLimit, timeSinceLastBreak);
    }

    /**
     * Finds the end of the latest break between driving stretches since the cycle reset record. A
     * break counts when it lasts at least 30 minutes, or at least 10 minutes after a driving
     * stretch of 4 hours or less. With no valid break, the method returns the cycle reset record's
     * start.
     */
    private final DateTime findLastBreakEnd(final DateTime instant) {
        int cycleResetIndex = this.findCycleResetIndex(instant);
        List<Interval> albertaValidBreaks = new ArrayList<>();
        // start and end begin at the cycle reset record's start, so a break before the first
        // driving record is measured from there.
        DateTime start = this.getHistories().get(cycleResetIndex).getStartTime();
        DateTime end = this.getHistories().get(cycleResetIndex).getStartTime();
        // Empty at first, so a break before any driving stretch is measured against zero driving
        // and needs only 10 minutes.
        Interval drivePreBreak = new Interval(0L, 0L);
        Ref.ObjectRef<Interval> offDutyBreak = new Ref.ObjectRef<>();
        Duration break30min = Duration.standardMinutes(30L);
        Duration break10min = Duration.standardMinutes(10L);
        Duration pre4hOn = Duration.standardHours(4L);
        IDriverHistory lastBreak = null;
        // Active records longer than one minute, starting before the instant
        Iterator<IDriverHistory> i = SequencesKt.takeWhile(SequencesKt.filter(SequencesKt.filter(CollectionsKt.asSequence(CollectionsKt.slice(this.getHistories(), RangesKt.until(cycleResetIndex, this.getHistories().size()))), new Function1<IDriverHistory, Boolean>() {
            @Override
            public Boolean invoke(IDriverHistory it) {
                return it.act();
            }
        }), new Function1<IDriverHistory, Boolean>() {
            @Override
            public Boolean invoke(IDriverHistory it) {
                return it.getDurationUntil(instant).compareTo(Duration.standardMinutes(1L)) > 0;
            }
        }), new Function1<IDriverHistory, Boolean>() {
            @Override
            public Boolean invoke(IDriverHistory it) {
                return it.getStartTime().compareTo(instant) < 0;
            }
        }).iterator();

        // driving tracks whether the last record seen was Driving, so runs of the same kind merge.
        // Records of one minute or less are already filtered out, so a brief stop does not end a
        // driving stretch.
        boolean driving = false;
        while(i.hasNext()) {
            lastBreak = i.next();
            // Driving ends here: the break starts, and the driving stretch just finished is kept
            // for the break test.
            if(driving && lastBreak.getEventType() != EventType.Driving) {
                end = lastBreak.getStartTime();
                drivePreBreak = new Interval(start, lastBreak.getStartTime());
                driving = false;
                continue;
            }

            // Driving resumes here, so the gap since the break started is tested. Example: 3 hours
            // of driving then 15 minutes off is valid (15 minutes ≥ 10 and 3 hours ≤ 4), but 5
            // hours then 15 minutes is not.
            if(!driving && lastBreak.getEventType() == EventType.Driving) {
                start = lastBreak.getStartTime();
                offDutyBreak.element = new Interval(end, lastBreak.getStartTime());
                // && binds tighter than ||, so the 4-hour condition applies only to the 10-minute
                // case.
                if(offDutyBreak.element.toDuration().compareTo(break30min) >= 0 || offDutyBreak.element.toDuration().compareTo(break10min) >= 0 && drivePreBreak.toDuration().compareTo(pre4hOn) <= 0) {
                    albertaValidBreaks.add(offDutyBreak.element);
                }

                driving = true;
            }
        }

        // A trailing non-driving period still open at the instant is tested as a break ending at
        // the instant.
        if(!driving && lastBreak != null) {
            if(lastBreak.getEventType() != EventType.Driving) {
                offDutyBreak.element = new Interval(end, instant);
                if(offDutyBreak.element.toDuration().compareTo(break30min) >= 0 || offDutyBreak.element.toDuration().compareTo(break10min) >= 0 && drivePreBreak.toDuration().compareTo(pre4hOn) <= 0) {
                    albertaValidBreaks.add(offDutyBreak.element);
                }
            }
        }

        DateTime lastBreakEnd;
        // Valid breaks are added in time order, so the last one is the latest.
        if(albertaValidBreaks.isEmpty()) {
            lastBreakEnd = this.getHistories().get(cycleResetIndex).getStartTime();
        } else {
            lastBreakEnd = CollectionsKt.last(albertaValidBreaks).getEnd();
        }

        return lastBreakEnd;
    }

    /**
     * Limit is the extended limit of the daily at the instant; used time is measured from the last
     * on-duty record's start.
     */
    @Override
    public TriSpan getCycleSpan(DateTime instant) {
        return this.onDutySpanBefore(instant);
    }

    /**
     * Limit is the cycle limit; used time is the off-duty stretch reaching back from the instant.
     */
    @Override
    public TriSpan getWeeklySpan(DateTime instant) {
        return this.offDutySpanBefore(instant);
    }

    /**
     * Returns the daily in effect at the start of the cycle reset record. It falls back to
     * defaultDaily when the weekly span's limit is zero or less, when the reset index is out of
     * range, or when getDailyAt gives null.
     */
    public IDriverDaily asphaltBreakSpan(DateTime instant, IDriverDaily defaultDaily) {
        TriSpan weeklySpan = this.getWeeklySpan(instant);
        if(weeklySpan.getLeft().compareTo(Duration.ZERO) <= 0) {
            return defaultDaily;
        } else {
            int cycleResetIndex = this.findCycleResetIndex(instant);
            IDriverHistory lastBreak = CollectionsKt.getOrNull(this.getHistories(), cycleResetIndex);
            IDriverDaily result;
            if(lastBreak != null) {
                IDriverDaily daily = this.getDailyAt(lastBreak.getStartTime());
                result = daily != null ? daily : defaultDaily;
            } else {
                result = defaultDaily;
            }

            return result;
        }
    }

    /**
     * Sums the part of each non-personal Driving record that overlaps [beginOfDay, instant].
     * Example: with a window of 06:00-12:00, a drive from 05:00 to 07:00 adds 1 hour.
     */
    public final Duration sumDrivingWithin(DateTime beginOfDay, DateTime instant) {
        Interval timeInt = new Interval(beginOfDay, instant);
        int beginIndex = this.findStartIndex(beginOfDay);

        int endIndex;
        // The begin index moves back to the nearest active record. The end index moves forward
        // until it reaches an active record or the last index.
        for(endIndex = this.findEndIndex(instant); !this.getHistories().get(beginIndex).act(); --beginIndex) {
            ;
        }

        while(!this.getHistories().get(endIndex).act()) {
            if(endIndex + 1 >= this.getHistories().size()) {
                break;
            }

            ++endIndex;
        }

        Duration sum = Duration.ZERO;
        List<IDriverHistory> drivingRecords = new ArrayList<>();
        for(IDriverHistory hist : CollectionsKt.slice(this.getHistories(), new IntRange(beginIndex, endIndex))) {
            if(hist.act()) {
                drivingRecords.add(hist);
            }
        }

        List<IDriverHistory> drivingList = new ArrayList<>();
        for(IDriverHistory hist : drivingRecords) {
            if(!hist.isPersonal() && hist.getEventType() == EventType.Driving) {
                drivingList.add(hist);
            }
        }

        for(IDriverHistory hist : drivingList) {
            // Joda's overlap returns null when the intervals do not overlap, including when they
            // only touch, so such records add nothing.
            Interval recordInt = timeInt.overlap(new Interval(hist.getStartTime(), hist.getEndTime()));
            if(recordInt != null) {
                sum = sum.plus(recordInt.toDuration());
            }
        }

        return sum;
    }

    /**
     * Same as sumDrivingWithin, but OnDuty and YardMoves records count as well as Driving, still
     * excluding personal records.
     */
    public final Duration sumOnDutyWithin(DateTime beginOfDay, DateTime instant) {
        Interval timeInt = new Interval(beginOfDay, instant);
        int beginIndex = this.findStartIndex(beginOfDay);

        int endIndex;
        for(endIndex = this.findEndIndex(instant); !this.getHistories().get(beginIndex).act(); --beginIndex) {
            ;
        }

        while(!this.getHistories().get(endIndex).act()) {
            if(endIndex + 1 >= this.getHistories().size()) {
                break;
            }

            ++endIndex;
        }

        Duration sum = Duration.ZERO;
        List<IDriverHistory> onDutyRecords = new ArrayList<>();
        for(IDriverHistory hist : CollectionsKt.slice(this.getHistories(), new IntRange(beginIndex, endIndex))) {
            if(hist.act()) {
                onDutyRecords.add(hist);
            }
        }

        List<IDriverHistory> onDutyList = new ArrayList<>();
        for(IDriverHistory hist : onDutyRecords) {
            if(!hist.isPersonal() && (hist.getEventType() == EventType.Driving || hist.getEventType() == EventType.OnDuty || hist.getEventType() == EventType.YardMoves)) {
                onDutyList.add(hist);
            }
        }

        for(IDriverHistory hist : onDutyList) {
            Interval onDutyInt = timeInt.overlap(new Interval(hist.getStartTime(), hist.getEndTime()));
            if(onDutyInt != null) {
                sum = sum.plus(onDutyInt.toDuration());
            }
        }

        return sum;
    }

    /**
     * Sums the overlaps of off-duty or personal records with [beginOfDay, instant]. Each record is
     * counted separately and only when its own overlap is at least 30 minutes, so two adjacent
     * 20-minute records add nothing.
     */
    public final Duration sumOffDutyBreakWithin(DateTime beginOfDay, DateTime instant) {
        Interval timeInt = new Interval(beginOfDay, instant);
        int beginIndex = this.findStartIndex(beginOfDay);

        int endIndex;
        for(endIndex = this.findEndIndex(instant); !this.getHistories().get(beginIndex).act(); --beginIndex) {
            ;
        }

        while(!this.getHistories().get(endIndex).act()) {
            if(endIndex + 1 >= this.getHistories().size()) {
                break;
            }

            ++endIndex;
        }

        while(true) {
            IDriverHistory prevHist = this.getHistories().get(beginIndex);
            if(prevHist.act()) {
                break;
            }

            --beginIndex;
        }

        Duration sum = Duration.ZERO;
        // The result is zero when the widened begin index lies after the end index.
        if(beginIndex > endIndex) {
            return sum;
        } else {
            while(true) {
                IDriverHistory hist = this.getHistories().get(beginIndex);
                if(hist.act() && (hist.getEventType().isGenericOffDutyType() || hist.isPersonal())) {
                    Interval overlapInt = timeInt.overlap(new Interval(hist.getStartTime(), hist.getEndTime()));
                    if(overlapInt != null && overlapInt.toDuration().compareTo(Duration.standardMinutes(30L)) >= 0) {
                        sum = sum.plus(overlapInt.toDuration());
                    }
                }

                if(beginIndex == endIndex) {
                    return sum;
                }

                ++beginIndex;
            }
        }
    }

    /**
     * Off-duty time in the window using an 8-hour core; see calcOffDutyOverlap.
     */
    public final Duration calcCoreOffDutyTime(DateTime beginOfDay, DateTime instant) {
        return this.calcOffDutyOverlap(beginOfDay, instant, this.coreOffDuty8Hours);
    }

    /**
     * Takes each active off-duty or personal record in the window's index range and widens it to
     * the whole run of adjacent off-duty, personal or inactive records. The run's parts that
     * overlap [beginOfDay, instant] are added when each overlap is at least 30 minutes.
     */
    private final Duration calcOffDutyOverlap(DateTime beginOfDay, DateTime instant, Duration coreOffDutyHours) {
        Interval timeInt = new Interval(beginOfDay, instant);
        int beginIndex = this.findStartIndex(beginOfDay);
        int endIndex = this.findEndIndex(instant);

        // Unlike the sum methods, these bounds move only across inactive records and stop next to
        // an active one or at the ends of the list.
        if(!this.getHistories().get(beginIndex).act()) {
            while(beginIndex - 1 >= 0 && !this.getHistories().get(beginIndex - 1).act()) {
                --beginIndex;
            }
        }

        if(!this.getHistories().get(endIndex).act()) {
            while(endIndex + 1 < this.getHistories().size() && !this.getHistories().get(endIndex + 1).act()) {
                ++endIndex;
            }
        }

        Duration sum = Duration.ZERO;
        if(beginIndex > endIndex) {
            return sum;
        } else {
            while(true) {
                IDriverHistory hist = this.getHistories().get(beginIndex);
                if(hist.act() && (hist.getEventType().isGenericOffDutyType() || hist.isPersonal())) {
                    int startIndex = beginIndex;

                    // Finds the run start: hist ends as the earliest record in the run, which may
                    // be inactive.
                    while(startIndex >= 0 && (this.getHistories().get(startIndex).getEventType().isGenericOffDutyType() || this.getHistories().get(startIndex).isPersonal() || !this.getHistories().get(startIndex).act())) {
                        hist = this.getHistories().get(startIndex);
                        --startIndex;
                    }

                    DateTime offDutyStart = hist.getStartTime();
                    startIndex = beginIndex;

                    // Finds the run end the same way going forward: hist ends as the last record
                    // in the run.
                    while(startIndex < this.getHistories().size() && (this.getHistories().get(startIndex).getEventType().isGenericOffDutyType() || this.getHistories().get(startIndex).isPersonal() || !this.getHistories().get(startIndex).act())) {
                        hist = this.getHistories().get(startIndex);
                        ++startIndex;
                    }

                    Interval offDutyInterval = new Interval(offDutyStart, hist.getEndTime());
                    Interval preCoreInterval = new Interval(0L, 0L);
                    Interval linkInterval;
                    // For a run at least as long as the core, the first core hours are left out.
                    // Example: a run from 22:00 to 09:00 (11 hours) with an 8-hour core and a
                    // window of 00:00-12:00 gives a link interval of 06:00-09:00, which adds 3
                    // hours.
                    if(offDutyInterval.toDuration().compareTo(coreOffDutyHours) >= 0) {
                        // Time after the core hours at the start and before the core hours at the end
                        DateTime coreEnd = offDutyInterval.getStart().plus(coreOffDutyHours);
                        DateTime end = DateTimeExtensionsKt.minDateTime(offDutyInterval.getEnd(), instant);
                        linkInterval = new Interval(coreEnd, DateTimeExtensionsKt.maxDateTime(coreEnd, end));
                        DateTime start = offDutyInterval.getStart();
                        // preCoreInterval runs from the run start to whichever comes first, the
                        // run end minus the core or beginOfDay, and never ends before its own
                        // start.
                        DateTime coreStart = offDutyInterval.getEnd().minus(coreOffDutyHours);
                        coreStart = DateTimeExtensionsKt.minDateTime(coreStart, beginOfDay);
                        preCoreInterval = new Interval(start, DateTimeExtensionsKt.maxDateTime(start, coreStart));
                    } else {
                        // A run shorter than the core is clipped to the window on both sides.
                        DateTime start = offDutyInterval.getStart();
                        start = DateTimeExtensionsKt.maxDateTime(start, beginOfDay);
                        DateTime end = offDutyInterval.getEnd();
                        end = DateTimeExtensionsKt.minDateTime(end, instant);
                        linkInterval = new Interval(start, DateTimeExtensionsKt.maxDateTime(start, end));
                    }

                    // The maxDateTime guards above keep each interval from ending before it
                    // starts, which Joda would reject.
                    Interval overlapInt = timeInt.overlap(linkInterval);
                    if(overlapInt != null && overlapInt.toDuration().compareTo(Duration.standardMinutes(30L)) >= 0) {
                        sum = sum.plus(overlapInt.toDuration());
                    }

                    Interval preOverlapInt = timeInt.overlap(preCoreInterval);
                    if(preOverlapInt != null && preOverlapInt.toDuration().compareTo(Duration.standardMinutes(30L)) >= 0) {
                        sum = sum.plus(preOverlapInt.toDuration());
                    }
                }

                if(beginIndex == endIndex) {
                    return sum;
                }

                ++beginIndex;
            }
        }
    }

    /**
     * Returns the length of the longest single stretch of non-working time within [beginOfDay,
     * endOfDay]. Non-working means a personal record, or any record type other than Driving and
     * OnDuty. The walk goes back from the active record at or before findEndIndex(endOfDay).
     */
    public final Duration calcCoreOffDutyInterval(DateTime beginOfDay, DateTime endOfDay) {
        int beginIndex = this.findEndIndex(endOfDay);

        IDriverHistory prevHist;
        for(prevHist = this.getHistories().get(beginIndex); !prevHist.act(); prevHist = this.getHistories().get(beginIndex)) {
            --beginIndex;
        }

        // The first candidate end is that record's start when it is on duty, otherwise its end
        // capped at endOfDay. coreInt starts as an empty interval there.
        DateTime coreStart = !prevHist.getEventType().isGenericOffDutyType() && !prevHist.isPersonal() ? prevHist.getStartTime() : DateTimeExtensionsKt.minDateTime(prevHist.getEndTime(), endOfDay);
        Interval coreInt = new Interval(coreStart, coreStart);

        while(beginIndex >= 0) {
            IDriverHistory hist = this.getHistories().get(beginIndex);
            if(hist.act()) {
                EventType eventType = hist.getEventType();
                // Stops at the first active record lying wholly before beginOfDay or starting
                // after endOfDay.
                if(hist.getEndTime().compareTo(beginOfDay) < 0 || hist.getStartTime().compareTo(endOfDay) > 0) {
                    break;
                }

                if(hist.isPersonal() || eventType != EventType.Driving && eventType != EventType.OnDuty) {
                    // The candidate ends at this record's end, but no later than the end of the
                    // current longest interval.
                    DateTime breakEnd = DateTimeExtensionsKt.minDateTime(hist.getEndTime(), coreInt.getEnd());
                    Interval currInt = new Interval(DateTimeExtensionsKt.maxDateTime(hist.getStartTime(), beginOfDay), breakEnd);
                    IDriverHistory nextHist = this.getHistories().get(beginIndex);
                    int i = beginIndex;

                    // Extend back over the preceding off-duty and personal records
                    while(i > 0 && nextHist.getEndTime().compareTo(beginOfDay) >= 0 && (nextHist.getEventType().isGenericOffDutyType() || !nextHist.act() || nextHist.isPersonal())) {
                        if(!nextHist.act()) {
                            --i;
                            nextHist = this.getHistories().get(i);
                            continue;
                        }

                        // Each preceding active off-duty or personal record moves the candidate
                        // start back, clipped at beginOfDay. The loop stops at index 0, at a
                        // record ending before beginOfDay, or at a working record.
                        currInt = new Interval(DateTimeExtensionsKt.maxDateTime(nextHist.getStartTime(), beginOfDay), DateTimeExtensionsKt.minDateTime(hist.getEndTime(), breakEnd));
                        --i;
                        nextHist = this.getHistories().get(i);
                    }

                    // Only a strictly longer candidate replaces coreInt, so on a tie the later
                    // stretch is kept.
                    if(coreInt.toDuration().compareTo(currInt.toDuration()) < 0) {
                        coreInt = currInt;
                    }
                }

                --beginIndex;
            } else {
                --beginIndex;
            }
        }

        return coreInt.toDuration();
    }

    /**
     * Each of these three helpers runs a full calcDriveOnDutyElapsed pass and keeps one of its
     * totals.
     */
    private final Duration calcDriveTime(DateTime instant) {
        return this.calcDriveOnDutyElapsed(instant).getDrive();
    }

    private final Duration calcOnDutyTime(DateTime instant) {
        return this.calcDriveOnDutyElapsed(instant).getOnDuty();
    }

    private final Duration calcElapsedTime(DateTime instant) {
        return this.calcDriveOnDutyElapsed(instant).getElapsed();
    }

    /**
     * Split-sleeper limits apply whenever the daily lists at least one co-driver.
     */
    private final boolean hasSplitSleeper(IDriverDaily daily) {
        return !daily.getCoDrivers().isEmpty();
    }

    /**
     * Limit is the cycle limit of the daily at the instant. Used time is zero when the record at
     * the start index is non-personal OnDuty or Driving.
     */
    private final TriSpan offDutySpanBefore(DateTime instant) {
        int beginIndex = this.findStartIndex(instant);
        IDriverHistory lastRec = this.getHistories().get(beginIndex);
        Duration resetLimit = this.getDailyAt(instant).getDriveLimits(Country.Canada).getCycleLimit();
        if(!lastRec.isPersonal() && (lastRec.getEventType() == EventType.OnDuty || lastRec.getEventType() == EventType.Driving)) {
            return new TriSpan(resetLimit, Duration.ZERO);
        } else {
            // Walks back over inactive records and over OffDuty, Sleeper or personal records. Used
            // time runs from the earliest of them to the instant: off from 18:00 with the instant
            // at 06:00 the next day gives 12 hours.
            while(beginIndex >= 0) {
                IDriverHistory hist = this.getHistories().get(beginIndex);
                if(!hist.act()) {
                    --beginIndex;
                    continue;
                }

                EventType eventType = hist.getEventType();
                if(eventType != EventType.OffDuty && eventType != EventType.Sleeper && !hist.isPersonal()) {
                    break;
                }

                --beginIndex;
                lastRec = hist;
            }

            Duration done = new Duration(lastRec.getStartTime(), instant);
            return new TriSpan(resetLimit, done);
        }
    }

    /**
     * Limit is the extended limit of the daily at the instant. Used time is zero when the nearest
     * active record at or before the start index is non-personal OnDuty or Driving.
     */
    private final TriSpan onDutySpanBefore(DateTime instant) {
        int beginIndex = this.findStartIndex(instant);

        IDriverHistory lastRec;
        for(lastRec = this.getHistories().get(beginIndex); !lastRec.act(); lastRec = this.getHistories().get(beginIndex)) {
            --beginIndex;
        }

        IDriverDaily daily = this.getDailyAt(instant);
        Country country = Country.Canada;
        Duration driveLimit = daily.getDriveLimits(country).getExtendedLimit(daily);
        if(!lastRec.isPersonal() && (lastRec.getEventType() == EventType.OnDuty || lastRec.getEventType() == EventType.Driving)) {
            return new TriSpan(driveLimit, Duration.ZERO);
        } else {
            // Otherwise walks back to the latest active non-personal record that is not off duty
            // and measures from its start to the instant. If there is no such record, the measure
            // starts at the first record in the list.
            while(beginIndex >= 0) {
                lastRec = this.getHistories().get(beginIndex);
                if(lastRec.act() && !lastRec.getEventType().isGenericOffDutyType() && !lastRec.isPersonal()) {
                    break;
                }

                --beginIndex;
            }

            Duration done = new Duration(lastRec.getStartTime(), instant);
            return new TriSpan(driveLimit, done);
        }
    }

    /**
     * Returns the index of the latest active non-personal Driving or OnDuty record whose preceding
     * off-duty and personal time adds up to the cycle limit of the daily at the instant.
     */
    private final int findCycleResetIndex(DateTime instant) {
        Duration resetLimit = this.getDailyAt(instant).getDriveLimits(Country.Canada).getCycleLimit();

        for(int beginIndex = this.findStartIndex(instant); beginIndex >= 0; --beginIndex) {
            IDriverHistory lastRec = this.getHistories().get(beginIndex);
            if(lastRec.act() && !lastRec.isPersonal() && (lastRec.getEventType() == EventType.Driving || lastRec.getEventType() == EventType.OnDuty)) {
                Duration done = Duration.ZERO;
                int i = beginIndex - 1;
                IDriverHistory prevHist = i >= 0 ? this.getHistories().get(i) : null;

                // Sums the off-duty time before this record until it reaches the reset limit
                while(prevHist != null && (!prevHist.act() || prevHist.getEventType().isGenericOffDutyType() || prevHist.isPersonal())) {
                    if(!prevHist.act()) {
                        --i;
                        prevHist = i >= 0 ? this.getHistories().get(i) : null;
                        continue;
                    }

                    // Each record adds its span, clipped to the instant.
                    done = done.plus(new Duration(prevHist.getStartTime(), DateTimeExtensionsKt.minDateTime(prevHist.getEndTime(), instant)));
                    // Returns as soon as the sum reaches the limit. Example: were the limit 30
                    // hours, off-duty records of 20 and 12 hours before an on-duty record would
                    // reach it on the second record.
                    if(done.compareTo(resetLimit) >= 0) {
                        return beginIndex;
                    }

                    --i;
                    prevHist = i >= 0 ? this.getHistories().get(i) : null;
                }
            }
        }

        // When no on-duty record has enough off-duty time before it, the reset falls back to the
        // first record.
        return 0;
    }
}
