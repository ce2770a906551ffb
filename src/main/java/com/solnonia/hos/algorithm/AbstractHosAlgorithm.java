/*
 * Base for algorithms that turn a driver's list of duty-status records into reset timestamps,
 * violations, warnings and remaining-time spans. The constructor derives lookup values from the
 * list once, and the binary searches require the list to be sorted by window start and by end
 * time. setCurrentTime runs a recalculation in two passes. recalculateFrom walks off-duty runs and
 * stores break, cycle and shift reset timestamps in each record's Calc. recalculateViolations then
 * evaluates the subclass's rules day by day and writes the results back into the same Calc.
 * getSpanAt and getDrivingSpan read the records on demand, with per-day settings taken from the
 * daily cache, where each day begins at its daily's start time.
 */
package com.solnonia.hos.algorithm;

import kotlin.text.StringsKt;
import kotlin.sequences.SequencesKt;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import com.crashlytics.android.Crashlytics;
import com.solnonia.hos.exemptions.HosExemptions;
import com.solnonia.hos.exemptions.RemarkIntervalCalculator;
import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriveLimits;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.IDriverWarning;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.canada.CanDailyOffDutyRule;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.Calc;
import com.solnonia.vtlib.model.impl.DriverViolation;
import com.solnonia.vtlib.model.impl.DriverWarning;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.DateFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

public abstract class AbstractHosAlgorithm implements IHosAlgorithm {
    /**
     * Single shared instance of the index finder; its private constructor keeps other code from
     * creating more.
     */
    public static final HistoryIndexFinder Companion = new HistoryIndexFinder();

    private final IUserPreferenceUtil userPrefs;
    private final IDriverDailyCache driverDailyCache;
    private final List<IDriverHistory> histories;
    private final Country country;
    /**
     * Warning bands in descending order: a rule whose remaining time falls in [thresholds[i+1],
     * thresholds[i]) gets a warning tagged with thresholds[i]. The extra minute on each bound
     * means 2h 0m left lands in the top band while 2h 1m left gets no warning. The final ZERO
     * bound means negative remaining time produces no warning.
     */
    private final Duration[] warningThresholds;
    private final boolean hasInactiveChange;
    /**
     * Records per UUID, newest timestamp first; computed once in the constructor like the fields
     * below, so it does not follow later changes to the list.
     */
    private final Map<UUID, SortedSet<IDriverHistory>> historiesByUuid;
    private final IDriverHistory firstRecord;
    private final IDriverHistory firstActiveRecord;
    private final IDriverHistory lastDutyRecord;
    /**
     * Volatile so a value set by setCurrentTime is visible to other threads calling
     * getLastRecalcTime.
     */
    private volatile DateTime lastRecalcTime;

    public AbstractHosAlgorithm(IUserPreferenceUtil userPrefs, IDriverDailyCache driverDailyCache, List<? extends IDriverHistory> hosList, Country country) {
        this.userPrefs = userPrefs;
        this.driverDailyCache = driverDailyCache;
        // Kept by reference, not copied; recalculation changes the records in this list through
        // setCalc.
        this.histories = (List<IDriverHistory>) hosList;
        this.country = country;
        this.warningThresholds = new Duration[]{Duration.standardHours(2L).plus(Duration.standardMinutes(1L)), Duration.standardHours(1L).plus(Duration.standardMinutes(1L)), Duration.standardMinutes(30L).plus(Duration.standardMinutes(1L)), Duration.standardMinutes(15L).plus(Duration.standardMinutes(1L)), Duration.ZERO};
        this.hasInactiveChange = this.hasInactiveChangeRequest(this.histories);
        this.historiesByUuid = this.groupByUuid(this.histories);
        this.firstRecord = this.findFirstRecord(this.histories);
        // This lookup and findLastDutyRecord fall back to element 0, so the list passed in must
        // not be empty.
        this.firstActiveRecord = this.findFirstActiveRecord(this.histories);
        this.lastDutyRecord = this.findLastDutyRecord(this.histories);
        // Epoch until setCurrentTime runs, so getLastRecalcTime never returns null.
        this.lastRecalcTime = new DateTime(0L);
    }

    @Override
    public IUserPreferenceUtil getUserPreferences() {
        return this.userPrefs;
    }

    @Override
    public final List<IDriverHistory> getHistories() {
        return this.histories;
    }

    @Override
    public Country getCountry() {
        return this.country;
    }

    @Override
    public boolean getHasInactiveChange() {
        return this.hasInactiveChange;
    }

    @Override
    public IDriverHistory getFirstRecord() {
        return this.firstRecord;
    }

    @Override
    public IDriverHistory getFirstActiveRecord() {
        return this.firstActiveRecord;
    }

    @Override
    public IDriverHistory getLastDutyRecord() {
        return this.lastDutyRecord;
    }

    public void setLastRecalcTime(DateTime lastRecalcTime) {
        this.lastRecalcTime = lastRecalcTime;
    }

    @Override
    public DateTime getLastRecalcTime() {
        return this.lastRecalcTime;
    }

    /**
     * Returns the index of the latest duty record, at or before instant, that is preceded by an
     * off-duty stretch long enough to reset the cycle. It returns 0 when no record qualifies or
     * cycle resets do not apply. The instant's daily drive limit is used as the minimum length of
     * that stretch. Records are scanned from getDayCount(instant) back to index 0.
     */
    protected final int findResetStartIndex(DateTime instant) {
        IDriverDaily daily = getDailyAt(instant);
        Country country = getCountry();
        HosExemptions exemptions = new HosExemptions(daily, country);
        // Resets are searched only when the preference enables them and the exemptions report the
        // driver as not subject to the cycle limit; otherwise counting starts at index 0.
        if (!getUserPreferences().isCycleResetUsed() || !exemptions.isNotSubjectToCycleLimit()) {
            return 0;
        }
        Duration dailyLimit = daily.getDriveLimits(this.getCountry()).getDailyDriveLimit(daily);
        boolean resetExempt = exemptions.isCycleResetExempt();

        for (int index = getDayCount(instant); index >= 0; --index) {
            IDriverHistory history = this.histories.get(index);
            // Only processed, non-personal driving or on-duty records can anchor a reset.
            if (!history.isProcessed() || history.isPersonal() || history.getEventType() != EventType.Driving && !history.getEventType().isOnDutyType()) {
                continue;
            }
            // The stretch ends by default at the duty record's window start, and moves to the end
            // of an interval that begins at that window start.
            DateTime resetTimestamp = history.getWindowStart();
            if (history.hasIntervals()) {
                // A record with intervals but no duration up to its end is skipped entirely,
                // including the backward walk below.
                if (Intrinsics.areEqual(history.getDurationUntil(history.getEndTimestamp()), Duration.ZERO)) {
                    continue;
                }

                for (Interval agSpan : history.getIntervals()) {
                    // Intervals starting after instant cannot count.
                    if (agSpan.getStart().compareTo(instant) > 0) {
                        continue;
                    }

                    if (Intrinsics.areEqual(agSpan.getStart(), history.getWindowStart())) {
                        resetTimestamp = agSpan.getEnd();
                    }

                    // An interval still running at instant is measured only up to instant; e.g.
                    // interval 20:00-08:00 checked at 04:00 counts 8 hours.
                    DateTime spanEnd = DateTimeExtensionsKt.minDateTime(agSpan.getEnd(), instant);
                    // Canada accepts any long-enough span; elsewhere a reset-exempt driver also
                    // needs the span to contain the two rest windows.
                    if (new Duration(agSpan.getStart(), spanEnd).compareTo(dailyLimit) >= 0 && history.isUseCycleReset()
                            && (this.getCountry() == Country.Canada || !resetExempt || hasRequiredRestWindows(agSpan))) {
                        return index;
                    }
                }
            }

            // Walk back over the off-duty records that precede this duty record.
            for (int i = index - 1; i >= 0; --i) {
                IDriverHistory previous = this.histories.get(i);
                if (previous.isProcessed()) {
                    // The walk ends at the first processed record that is plain duty: not
                    // personal, without intervals, and neither off-duty nor sleeper.
                    if (!previous.isPersonal() && !previous.hasIntervals() && !previous.getEventType().isOffDutyType() && previous.getEventType() != EventType.Sleeper) {
                        break;
                    }

                    // The span always ends at resetTimestamp but starts at each earlier record, so
                    // it grows as the walk goes back. Example: off-duty records starting 22:00 and
                    // 20:00 before a duty start of 06:00 are tested as 22:00-06:00, then
                    // 20:00-06:00.
                    Interval agSpan = new Interval(previous.getWindowStart(), resetTimestamp);
                    if (!previous.getEventType().isGenericOffDutyType() && previous.hasIntervals()) {
                        Interval agSpan2 = CollectionsKt.last(previous.getIntervals());
                        // For a record with intervals that is not generic off-duty, only its last
                        // interval counts, and only if it runs to the earlier of instant and the
                        // record's end; otherwise the stretch is broken.
                        if (!Intrinsics.areEqual(agSpan2.getEnd(), DateTimeExtensionsKt.minDateTime(instant, previous.getEndTimestamp()))) {
                            break;
                        }
                        agSpan = new Interval(agSpan2.getStart(), resetTimestamp);
                    }

                    if (agSpan.toDuration().compareTo(dailyLimit) >= 0 && previous.isUseCycleReset() && (this.getCountry() == Country.Canada || !resetExempt || this.hasRequiredRestWindows(agSpan))) {
                        // The index returned is the duty record's, not that of the off-duty record
                        // that completed the span.
                        return index;
                    }
                }
            }
        }
        return 0;
    }

    // True when the span covers two consecutive 1:00-5:00 windows.
    private final boolean hasRequiredRestWindows(Interval agSpan) {
        // Example: a span starting Monday 22:00 is checked against the Tuesday and Wednesday
        // 1:00-5:00 windows, so it must last until at least Wednesday 05:00; a span starting
        // Monday 00:30 is checked against the Monday and Tuesday windows.
        DateTime beginTime = agSpan.getStart();
        DateTime mid = beginTime.withTimeAtStartOfDay();
        DateTime refMidBegin = mid.plusHours(1);
        DateTime refMidEnd = mid.plusHours(5);
        Interval refMid;
        if (beginTime.compareTo(refMidBegin) <= 0) {
            refMid = new Interval(refMidBegin, refMidEnd);
        } else {
            refMid = new Interval(mid.plusDays(1).plusHours(1), mid.plusDays(1).plusHours(5));
        }

        Interval nextRefMid = new Interval(refMid.getStart().plusDays(1), refMid.getEnd().plusDays(1));
        return agSpan.contains(refMid) && agSpan.contains(nextRefMid);
    }

    /**
     * Scans from getDayCount(refTime) back to index 0. Returns the cycle reset timestamp of the
     * latest processed record that uses cycle resets and whose reset is at or before refTime.
     * Returns the epoch when there is none, so callers that take a maximum with it fall back to
     * their own bound.
     */
    private final DateTime findLastResetTime(DateTime refTime) {
        IDriverHistory lastRecord = null;
        List<IDriverHistory> records = CollectionsKt.slice(this.histories, (Iterable<Integer>) RangesKt.downTo(this.getDayCount(refTime), 0));
        for (IDriverHistory it : records) {
            if (it.isProcessed() && it.getCalc().getCycleResetTimestamp() != null) {
                DateTime endTime = it.getCalc().getCycleResetTimestamp();
                if (endTime.compareTo(refTime) <= 0 && it.isUseCycleReset()) {
                    lastRecord = it;
                    break;
                }
            }
        }

        DateTime resetTime = null;
        if (lastRecord != null) {
            ICalc calc = lastRecord.getCalc();
            if (calc != null) {
                resetTime = calc.getCycleResetTimestamp();
            }
        }
        return resetTime == null ? new DateTime(0L) : resetTime;
    }

    @Override
    public IDriverDaily getDriverDaily(LocalDate day) {
        return this.driverDailyCache.getDailyForDate(day);
    }

    @Override
    public IDriverDaily getDailyAt(DateTime instant) {
        // Finds the daily for the day that holds instant, where days begin at the daily's start
        // time; see toLocalDate2.
        return this.getDriverDaily(this.toLocalDate2(instant));
    }

    /**
     * Returns the first record in list order whose window start is after the epoch, or null.
     */
    private final IDriverHistory findFirstRecord(List<? extends IDriverHistory> histories) {
        for (IDriverHistory it : histories) {
            if (it.getWindowStart().compareTo(new DateTime(0L)) > 0) {
                return it;
            }
        }
        return null;
    }

    /**
     * Walks from the end, so this returns the last Active record in list order; when no record is
     * Active it returns element 0 whatever its status.
     */
    private final IDriverHistory findFirstActiveRecord(List<? extends IDriverHistory> histories) {
        for (IDriverHistory it : CollectionsKt.reversed(histories)) {
            if (it.getRecordStatus() == RecordStatus.Active) {
                return it;
            }
        }
        return histories.get(0);
    }

    /**
     * Returns the last Active record whose type is one of the five listed; element 0 otherwise.
     */
    private final IDriverHistory findLastDutyRecord(List<? extends IDriverHistory> histories) {
        for (IDriverHistory it : CollectionsKt.reversed(histories)) {
            if (it.getRecordStatus() == RecordStatus.Active && (it.getEventType() == EventType.OffDuty || it.getEventType() == EventType.OnDuty || it.getEventType() == EventType.Sleeper || it.getEventType() == EventType.Driving || it.getEventType() == EventType.WaitingAtSite)) {
                return it;
            }
        }
        return histories.get(0);
    }

    private final boolean hasInactiveChangeRequest(List<? extends IDriverHistory> histories) {
        for (IDriverHistory it : CollectionsKt.reversed(histories)) {
            if (it.getRecordStatus() == RecordStatus.InactiveChangeRequested) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records with a null UUID are left out: no null key is ever stored, so their lookup always
     * misses and the new set is discarded. The comparator looks only at timestamps, so two records
     * with the same UUID and timestamp count as duplicates and only the first is kept.
     */
    private final Map<UUID, SortedSet<IDriverHistory>> groupByUuid(List<? extends IDriverHistory> histories) {
        HashMap<UUID, SortedSet<IDriverHistory>> answer = new HashMap<>();
        for (IDriverHistory history : histories) {
            SortedSet<IDriverHistory> existing = answer.get(history.getUuid());
            if (existing == null) {
                SortedSet<IDriverHistory> created = new TreeSet<IDriverHistory>((Comparator<IDriverHistory>) TimestampComparator.INSTANCE);
                created.add(history);
                UUID uuid = history.getUuid();
                if (uuid != null) {
                    answer.put(uuid, created);
                }
                continue;
            }
            existing.add(history);
        }
        return answer;
    }

    @Override
    public IDriverHistory getHistoryById(long historyId) {
        // Scans from the end, so when ids repeat the last occurrence wins; null when no record
        // matches.
        for (IDriverHistory it : CollectionsKt.reversed(this.histories)) {
            if (it.getId() == historyId) {
                return it;
            }
        }
        return null;
    }

    @Override
    public List<IDriverHistory> getHistoryByUuid(UUID uuid) {
        // Returns a new list, newest timestamp first; an unknown or null UUID gives an empty list.
        SortedSet<IDriverHistory> set = this.historiesByUuid.get(uuid);
        if (set != null) {
            List<IDriverHistory> list = CollectionsKt.toList(set);
            if (list != null) {
                return list;
            }
        }
        return CollectionsKt.emptyList();
    }

    @Override
    public int getDayCount(DateTime timestamp) {
        // Same search as findStartIndex: the last record whose window start is at or before
        // timestamp.
        return Companion.findStartIndex(this.histories, timestamp);
    }

    @Override
    public int getWeekIndex(DateTime timestamp) {
        // Same search as findEndIndex, over end timestamps.
        return Companion.findEndIndex(this.histories, timestamp);
    }

    /**
     * Index of the record holding timestamp (by window start).
     */
    protected final int findStartIndex(DateTime timestamp) {
        return Companion.findStartIndex(this.histories, timestamp);
    }

    protected final int findHistoryIndex(DateTime timestamp) {
        return Companion.findStartIndex(this.histories, timestamp);
    }

    /**
     * Index of the first record ending after timestamp.
     */
    protected final int findEndIndex(DateTime timestamp) {
        // When every record ends at or before timestamp, the last index is returned.
        return Companion.findEndIndex(this.histories, timestamp);
    }

    /**
     * Returns the latest day start at or before instant, using the start local time of the daily
     * for instant's calendar date. Example with a 06:00 start: Tuesday 03:00 shifts to Monday
     * 21:00, truncates to Monday 00:00 and becomes Monday 06:00; Tuesday 08:00 becomes Tuesday
     * 06:00.
     */
    @Override
    public DateTime getRoundedTime(DateTime instant) {
        LocalDate day = instant.toLocalDate();
        int millis = this.getDriverDaily(day).getStartLocalTime().getMillisOfDay();
        return instant.minusMillis(millis).withTimeAtStartOfDay().plusMillis(millis);
    }

    /**
     * Shifts instant back by the start time before taking the date, so with a 06:00 start Tuesday
     * 03:00 belongs to Monday. The start time is read from the daily of the unshifted calendar
     * date.
     */
    @Override
    public LocalDate toLocalDate2(DateTime instant) {
        LocalDate day = instant.toLocalDate();
        return instant.minusMillis(this.getDriverDaily(day).getStartLocalTime().getMillisOfDay()).toLocalDate();
    }

    /**
     * The asphalt check comes first, so a USA daily with both exemptions uses the asphalt span;
     * other countries always use the general break span.
     */
    @Override
    public TriSpan getSpanAt(DateTime instant) {
        IDriverDaily daily = this.getDailyAt(instant);
        HosExemptions exemptions = new HosExemptions(daily, this.getCountry());
        TriSpan span;
        if (this.getCountry() == Country.USA && exemptions.isAsphaltExemption()) {
            span = this.asphaltBreakSpan(instant, daily);
        } else if (this.getCountry() == Country.USA && exemptions.isHazMatExemption()) {
            span = this.hazMatBreakSpan(instant, daily);
        } else {
            span = this.breakSpan(instant);
        }

        return span;
    }

    /**
     * Scans Active records from getDayCount(instant) backwards. The first processed record stops
     * the scan with zero elapsed. Before that point, an unprocessed record labelled as the end of
     * the break gives zero, and one labelled as its beginning gives the time from its window start
     * to instant. Labels must match exactly. The result pairs the daily's weekly limit with that
     * elapsed time.
     */
    private final TriSpan asphaltBreakSpan(DateTime instant, IDriverDaily daily) {
        Duration weeklyLimit = daily.getDriveLimits(this.getCountry()).getWeeklyLimit();
        List<IDriverHistory> records = CollectionsKt.slice(this.histories, (Iterable<Integer>) RangesKt.downTo(this.getDayCount(instant), 0));
        List<IDriverHistory> activeRecords = new ArrayList<>();
        for (IDriverHistory it : records) {
            if (it.getRecordStatus() == RecordStatus.Active) {
                activeRecords.add(it);
            }
        }

        for (IDriverHistory h : activeRecords) {
            if (h.isProcessed()) {
                return new TriSpan(weeklyLimit, Duration.ZERO);
            }

            if (Intrinsics.areEqual((Object) h.getRecordLabel(), (Object) "Ending Asphalt 30 Minute OnDuty Break")) {
                return new TriSpan(weeklyLimit, Duration.ZERO);
            }

            if (Intrinsics.areEqual((Object) h.getRecordLabel(), (Object) "Beginning Asphalt 30 Minute OnDuty Break")) {
                return new TriSpan(weeklyLimit, new Interval(h.getWindowStart(), instant).toDuration());
            }
        }
        return new TriSpan(weeklyLimit, Duration.ZERO);
    }

    /**
     * Same scan as asphaltBreakSpan, matching the HazMat break labels instead.
     */
    private final TriSpan hazMatBreakSpan(DateTime instant, IDriverDaily daily) {
        Duration weeklyLimit = daily.getDriveLimits(this.getCountry()).getWeeklyLimit();
        List<IDriverHistory> records = CollectionsKt.slice(this.histories, (Iterable<Integer>) RangesKt.downTo(this.getDayCount(instant), 0));
        List<IDriverHistory> activeRecords = new ArrayList<>();
        for (IDriverHistory it : records) {
            if (it.getRecordStatus() == RecordStatus.Active) {
                activeRecords.add(it);
            }
        }

        for (IDriverHistory h : activeRecords) {
            if (h.isProcessed()) {
                return new TriSpan(weeklyLimit, Duration.ZERO);
            }

            if (Intrinsics.areEqual((Object) h.getRecordLabel(), (Object) "Ending HazMat 30 Minute In-attendance Break")) {
                return new TriSpan(weeklyLimit, Duration.ZERO);
            }

            if (Intrinsics.areEqual((Object) h.getRecordLabel(), (Object) "Beginning HazMat 30 Minute In-attendance Break")) {
                return new TriSpan(weeklyLimit, new Interval(h.getWindowStart(), instant).toDuration());
            }
        }
        return new TriSpan(weeklyLimit, Duration.ZERO);
    }

    /**
     * Measures how long the current break has run, paired with the break duration from
     * preferences. It steps back from getDayCount(instant) to the nearest processed record. One
     * must exist, since the index is not bounded below 0.
     */
    private final TriSpan breakSpan(DateTime instant) {
        Duration breakPeriod = this.getUserPreferences().getBreakDuration();
        int index = this.getDayCount(instant);

        IDriverHistory h;
        for (h = this.histories.get(index); !h.isProcessed(); h = this.histories.get(index)) {
            --index;
        }

        // Elapsed time is zero unless the record is off-duty, personal or has intervals and its
        // label contains "Break", matched case-sensitively.
        if (!h.getEventType().isGenericOffDutyType() && !h.isPersonal() && !h.hasIntervals()
                || !StringsKt.contains((CharSequence) h.getRecordLabel(), (CharSequence) "Break", false)) {
            return new TriSpan(breakPeriod, Duration.ZERO);
        }

        // Earliest record of the contiguous off-duty run that ends at the current record.
        IDriverHistory breakStart = (IDriverHistory) SequencesKt.lastOrNull(SequencesKt.takeWhile(SequencesKt.filter(CollectionsKt.asSequence(CollectionsKt.slice(this.histories,
                (Iterable<Integer>) RangesKt.downTo(index, 0))), (Function1) ActiveRecordPredicate.INSTANCE), (Function1) OffDutyBoundaryPredicate.INSTANCE));
        // When the current record itself fails the boundary test, the run is empty and the current
        // record is used.
        if (breakStart == null) {
            breakStart = h;
        }

        TriSpan span;
        // With intervals, timing starts at the earliest record's last interval; e.g. a break
        // starting 10:00 checked at 10:20 gives 20 minutes.
        if (breakStart.hasIntervals()) {
            Interval agSpan = CollectionsKt.last(breakStart.getIntervals());
            span = new TriSpan(breakPeriod, new Duration(agSpan.getStart(), instant));
        } else {
            span = new TriSpan(breakPeriod, new Duration(breakStart.getWindowStart(), instant));
        }
        return span;
    }

    /**
     * Sums duty time in a window that ends at instant, paired with the break limit. The window
     * starts at the later of the last cycle reset and the day start cycleDays-1 days before
     * instant's day. Example: with 7 cycle days and a 06:00 day start, instant Wednesday 14:00
     * gives a start of the previous Thursday 06:00, unless a reset came later.
     */
    @Override
    public TriSpan getDrivingSpan(DateTime instant, IDriverDaily daily) {
        IDriveLimits limits = daily.getDriveLimits(this.getCountry());
        int cycleDays = limits.getCycleDays().getDays();
        DateTime beginWindow = this.getRoundedTime(instant).minusDays(cycleDays - 1);
        Interval daySpan = new Interval(DateTimeExtensionsKt.maxDateTime(beginWindow, this.findLastResetTime(instant)), instant);

        int resetStartIndex = this.findResetStartIndex(instant);
        DateTime now = DateTime.now();
        // Records from getWeekIndex(instant) back to the reset start index; if the reset index is
        // the larger one, the range is empty and the sum is zero.
        List<IDriverHistory> records = CollectionsKt.slice(this.histories, (Iterable<Integer>) RangesKt.downTo(this.getWeekIndex(instant), resetStartIndex));
        List<IDriverHistory> dutyRecords = new ArrayList<>();
        for (IDriverHistory it : records) {
            if (it.isProcessed() && !it.isPersonal() && (it.getEventType() == EventType.Driving || it.getEventType().isOnDutyType())) {
                dutyRecords.add(it);
            }
        }

        Duration sum = Duration.ZERO;
        for (IDriverHistory h : dutyRecords) {
            Interval overlap;
            try {
                // Each record counts from its window start to the earlier of its end and the wall
                // clock, clipped to the window; no overlap yields null and adds nothing.
                overlap = daySpan.overlap(new Interval(h.getWindowStart(), DateTimeExtensionsKt.minDateTime(now, h.getEndTimestamp())));
            } catch (IllegalArgumentException e) {
                // An end before the start makes the Interval constructor throw; the record is
                // reported to both loggers and counts as zero.
                String message = "Illegal Timestamp. h.eventTime: " + h.getWindowStart().toString() + " now: " + now.toString()
                        + " h.endTimestamp: " + h.getEndTimestamp().toString();
                Throwable error = new VtReportErrorException(message, e);
                Crashlytics.logException(error);
                ErrorLogger.INSTANCE.logException(error);
                overlap = null;
            }

            Duration duration;
            // Time covered by the record's remarks is left out of the sum.
            if (overlap == null || (duration = RemarkIntervalCalculator.INSTANCE.getDurationExcludingRemarks(h, overlap)) == null) {
                duration = Duration.ZERO;
            }
            sum = sum.plus(duration);
        }

        return new TriSpan(limits.getBreakLimit(), sum);
    }

    /**
     * The order matters: reset timestamps are recomputed first, because recalculateViolations
     * copies them into each record's rebuilt Calc.
     */
    @Override
    public void setCurrentTime(DateTime firstChangeTs) {
        this.setLastRecalcTime(DateTime.now());
        this.recalculateFrom(firstChangeTs);
        this.recalculateViolations(firstChangeTs);
    }

    /**
     * Recomputes reset timestamps by walking forward over runs of off-duty time. It starts after
     * the latest processed record at or before firstChangeTs that is on-duty, non-personal driving
     * or flagged isFirst, or after index 0 if none is. Each record that can open a run accumulates
     * consecutive off-duty time, and the records where a limit is reached are marked.
     */
    private final void recalculateFrom(DateTime firstChangeTs) {
        int start = 0;
        Integer found = null;
        for (Integer candidate : (Iterable<Integer>) RangesKt.downTo(this.getDayCount(firstChangeTs), 0)) {
            IDriverHistory h = this.histories.get(candidate);
            // Precedence: on-duty, or driving and not personal, or flagged isFirst.
            if (h.isProcessed() && (h.getEventType().isOnDutyType() || h.getEventType() == EventType.Driving && !h.isPersonal() || h.isFirst())) {
                found = candidate;
                break;
            }
        }
        if (found != null) {
            start = found;
        }

        int index = start;
        while (true) {
            index++;
            if (index >= this.histories.size()) {
                break;
            }
            IDriverHistory h = this.histories.get(index);
            // A run can open only at a processed off-duty, sleeper, waiting, personal or
            // interval-bearing record.
            if (!h.isProcessed() || !h.getEventType().isOffDutyType() && h.getEventType() != EventType.Sleeper
                    && h.getEventType() != EventType.WaitingAtSite && !h.isPersonal() && !h.hasIntervals()) {
                continue;
            }

            DateTime resetTimestamp = h.getWindowStart();
            Duration sumOffDuty = Duration.ZERO;
            // Limits and exemptions come from the daily at the run's first record and apply to the
            // whole run.
            IDriverDaily daily = this.getDailyAt(h.getWindowStart());
            HosExemptions exemptions = new HosExemptions(daily, this.getCountry());
            IDriveLimits limits = daily.getDriveLimits(this.getCountry());
            Duration dailyLimit = limits.getDailyDriveLimit(daily);
            Duration cycleLimit = limits.getCycleLimit();
            Duration weeklyLimit = limits.getWeeklyLimit();

            // Accumulate the off-duty run starting at this record.
            index--;
            // The decrement above makes this loop begin with the run's first record. When it ends,
            // index is at the record that closed the run or at the list size, and the outer loop
            // resumes after it.
            while (true) {
                index++;
                if (index >= this.histories.size()) {
                    break;
                }
                IDriverHistory lastDut = this.histories.get(index);
                // Unprocessed records are skipped without ending the run.
                if (!lastDut.isProcessed()) {
                    continue;
                }

                if (!lastDut.getEventType().isOffDutyType() && lastDut.getEventType() != EventType.Sleeper
                        && lastDut.getEventType() != EventType.WaitingAtSite && !lastDut.isPersonal()) {
                    // A duty record without intervals ends the run. One with intervals continues
                    // it only while accumulateOffDuty finds its last interval reaching the
                    // record's end.
                    if (!lastDut.hasIntervals()) {
                        break;
                    }
                    Pair<Duration, DateTime> result = this.accumulateOffDuty(lastDut, sumOffDuty, resetTimestamp, weeklyLimit, dailyLimit, cycleLimit, exemptions);
                    if (result == null) {
                        break;
                    }

                    Duration spanSum = result.getFirst();
                    DateTime spanReset = result.getSecond();
                    // The returned start and total already include the running ones, so they
                    // replace them whether the record holds one span or several.
                    resetTimestamp = spanReset;
                    sumOffDuty = spanSum;
                } else {
                    // This Calc holds only the ids and reset timestamps, not earlier violations or
                    // warnings.
                    Calc.Builder builder = new Calc.Builder().withDriverHistoryId(lastDut.getId()).withUserServerId(lastDut.getUserServerId());
                    // Off-duty time is the record's duration to its end plus, when it has
                    // intervals, their duration between its event and end times.
                    sumOffDuty = sumOffDuty.plus(lastDut.getDurationUntil(lastDut.getEndTimestamp()));
                    if (lastDut.hasIntervals()) {
                        sumOffDuty = sumOffDuty.plus(lastDut.calcAgDurationWithinRange(lastDut.getEventTime(), lastDut.getEndTime()));
                    }

                    // Each limit sets its reset at run start plus the limit, kept only if not
                    // before this record's window start. Example: a run from 18:00 with records
                    // 18:00-22:00, 22:00-06:00 and 06:00-08:00 and a 10-hour limit. The first
                    // record sums only 4 hours. The second sums 12 hours and gets a reset at
                    // 04:00. The third is skipped, since 04:00 is before it.
                    if (sumOffDuty.compareTo(weeklyLimit) >= 0) {
                        DateTime resetW = resetTimestamp.plus(weeklyLimit);
                        if (resetW.compareTo(lastDut.getWindowStart()) >= 0) {
                            builder.setBreakResetTimestamp(resetW);
                        }
                    }

                    // The cycle reset is tested against the daily limit, and only when resets are
                    // enabled and the exemptions report no cycle limit.
                    if (this.getUserPreferences().isCycleResetUsed() && exemptions.isNotSubjectToCycleLimit()) {
                        if (sumOffDuty.compareTo(dailyLimit) >= 0) {
                            DateTime resetC = resetTimestamp.plus(dailyLimit);
                            if (resetC.compareTo(lastDut.getWindowStart()) >= 0) {
                                builder.setCycleResetTimestamp(resetC);
                            }
                        }
                    }

                    if (sumOffDuty.compareTo(cycleLimit) >= 0) {
                        DateTime resetS = resetTimestamp.plus(cycleLimit);
                        if (resetS.compareTo(lastDut.getWindowStart()) >= 0) {
                            builder.setShiftResetTimestamp(resetS);
                        }
                    }

                    lastDut.setCalc(builder.build());
                }
            }
        }

        // The pass below covers every processed record, not only those visited above.
        List<IDriverHistory> processed = new ArrayList<>();
        for (IDriverHistory it : this.histories) {
            if (it.isProcessed()) {
                processed.add(it);
            }
        }

        // Drop reset timestamps that fall after the end of their record.
        for (IDriverHistory it : processed) {
            DateTime breakReset = it.getCalc().getBreakResetTimestamp();
            if (breakReset != null && breakReset.compareTo(it.getEndTimestamp()) > 0) {
                breakReset = null;
            }

            DateTime cycleReset = it.getCalc().getCycleResetTimestamp();
            if (cycleReset != null && cycleReset.compareTo(it.getEndTimestamp()) > 0) {
                cycleReset = null;
            }

            DateTime shiftReset = it.getCalc().getShiftResetTimestamp();
            if (shiftReset != null && shiftReset.compareTo(it.getEndTimestamp()) > 0) {
                shiftReset = null;
            }

            // The rebuilt Calc keeps the ids, violations and warnings of the existing one.
            it.setCalc(new Calc.Builder().withBreakResetTimestamp(breakReset).withCycleResetTimestamp(cycleReset).withShiftResetTimestamp(shiftReset)
                    .withDriverHistoryId(it.getCalc().getDriverHistoryId()).withViolations(it.getCalc().getViolations())
                    .withWarnings(it.getCalc().getWarnings()).withUserServerId(it.getCalc().getUserServerId()).build());
        }
    }

    /**
     * Continues a run through a record's intervals and writes reset timestamps to its Calc,
     * keeping that Calc's violations and warnings. The intervals list must be non-empty. Returns
     * the updated total and run start when the last interval reaches the record's end, or null to
     * close the run. The Calc is written either way.
     */
    private final Pair<Duration, DateTime> accumulateOffDuty(IDriverHistory h, Duration sumOffDuty, DateTime resetTimestamp, Duration weeklyLimit, Duration dailyLimit, Duration cycleLimit, HosExemptions exemptions) {
        // previousEnd starts at the epoch, so only a first interval beginning at the window start
        // continues the total passed in; a later-starting first interval always restarts it.
        DateTime previousEnd = new DateTime(0L);
        ICalc calc = h.getCalc();
        Calc.Builder builder = new Calc.Builder().withDriverHistoryId(h.getId()).withUserServerId(h.getUserServerId()).withWarnings(calc.getWarnings()).withViolations(calc.getViolations());

        // Example: window start 08:00, intervals 08:00-09:00 and 11:00-12:00, end 12:00, and 9
        // hours carried in. The first interval brings the run to 10 hours. The second restarts it
        // at 11:00 with 1 hour, and (1 hour, 11:00) is returned.
        for (Interval agSpan : h.getIntervals()) {
            if (!Intrinsics.areEqual(agSpan.getStart(), h.getWindowStart()) && !Intrinsics.areEqual(agSpan.getStart(), previousEnd)) {
                // A gap before this span restarts the accumulation.
                resetTimestamp = agSpan.getStart();
                sumOffDuty = agSpan.toDuration();
            } else {
                sumOffDuty = sumOffDuty.plus(agSpan.toDuration());
            }

            if (sumOffDuty.compareTo(weeklyLimit) >= 0) {
                DateTime resetW = resetTimestamp.plus(weeklyLimit);
                if (resetW.compareTo(h.getWindowStart()) >= 0) {
                    builder.setBreakResetTimestamp(resetW);
                }
            }

            if (this.getUserPreferences().isCycleResetUsed() && exemptions.isNotSubjectToCycleLimit()) {
                if (sumOffDuty.compareTo(dailyLimit) >= 0) {
                    DateTime resetC = resetTimestamp.plus(dailyLimit);
                    if (resetC.compareTo(h.getWindowStart()) >= 0) {
                        builder.setCycleResetTimestamp(resetC);
                    }
                }
            }

            if (sumOffDuty.compareTo(cycleLimit) >= 0) {
                DateTime resetS = resetTimestamp.plus(cycleLimit);
                if (resetS.compareTo(h.getWindowStart()) >= 0) {
                    builder.setShiftResetTimestamp(resetS);
                }
            }

            // Written after every interval; the builder keeps earlier settings, so a later
            // interval can overwrite reset timestamps but not clear them.
            h.setCalc(builder.build());
            previousEnd = agSpan.getEnd();
        }

        return Intrinsics.areEqual(CollectionsKt.last(h.getIntervals()).getEnd(), h.getEndTimestamp()) ? new Pair<>(sumOffDuty, resetTimestamp) : null;
    }

    /**
     * Re-evaluates the rules for every processed record from the reset start index onward that
     * ends (or starts) at or after refTimestamp. Each record is evaluated once per day it spans,
     * and its Calc keeps one violation and one warning per rule type.
     */
    private final void recalculateViolations(DateTime refTimestamp) {
        // Index 0 is never evaluated, even when no reset is found.
        int resetStartIndex = Math.max(1, this.findResetStartIndex(refTimestamp));
        List<IDriverHistory> records = CollectionsKt.slice(this.histories, RangesKt.until(Math.max(resetStartIndex, 1), this.histories.size()));
        List<IDriverHistory> affected = new ArrayList<>();
        for (IDriverHistory it : records) {
            if (it.isProcessed() && (refTimestamp.compareTo(it.getEndTimestamp()) <= 0
                    || refTimestamp.compareTo(it.getWindowStart()) <= 0)) {
                affected.add(it);
            }
        }

        for (IDriverHistory it : affected) {
            DateTime instant;
            // Open records, whose end is the far-future marker, are evaluated up to now.
            if (Intrinsics.areEqual(it.getEndTimestamp(), DateFormatter.INSTANCE.getFarFuture())) {
                instant = DateTime.now();
            } else {
                instant = it.getEndTimestamp();
            }

            SortedSet<IDriverViolation> space = new TreeSet<>();
            SortedSet<IDriverWarning> wspace = new TreeSet<>();
            DateTime currDay = this.getRoundedTime(it.getWindowStart());

            // Each day is evaluated one millisecond before the next day start, or at instant on
            // the last day. Example with a 06:00 day start, a window start of Monday 10:00 and an
            // end of Tuesday 09:00: evaluations run at Tuesday 05:59:59.999 and at Tuesday 09:00.
            while (currDay.compareTo(instant) <= 0) {
                DateTime dayEnd = currDay.plusDays(1).minus(Duration.millis(1L));
                ViolationsAndWarnings dayResult = this.evaluateRules(it, DateTimeExtensionsKt.minDateTime(instant, dayEnd));
                SortedSet<IDriverViolation> dayViolations = dayResult.getViolations();
                SortedSet<IDriverWarning> dayWarnings = dayResult.getWarnings();
                space.addAll(dayViolations);
                wspace.addAll(dayWarnings);
                currDay = currDay.plusDays(1);
            }

            // Keep one violation and one warning per rule type.
            Map<DrivingRuleType, IDriverViolation> violationsByType = new HashMap<>();
            // The first entry in each set's sort order wins for its rule type.
            for (IDriverViolation violation : space) {
                if (violationsByType.get(violation.getDrivingRuleType()) == null) {
                    violationsByType.put(violation.getDrivingRuleType(), violation);
                }
            }

            Map<DrivingRuleType, IDriverWarning> warningsByType = new HashMap<>();
            for (IDriverWarning warning : wspace) {
                if (warningsByType.get(warning.getDrivingRuleType()) == null) {
                    warningsByType.put(warning.getDrivingRuleType(), warning);
                }
            }

            // Reset timestamps are carried over from the Calc written by recalculateFrom.
            it.setCalc(new Calc.Builder().withBreakResetTimestamp(it.getCalc().getBreakResetTimestamp()).withCycleResetTimestamp(it.getCalc().getCycleResetTimestamp())
                    .withShiftResetTimestamp(it.getCalc().getShiftResetTimestamp()).withDriverHistoryId(it.getId())
                    .withUserServerId(it.getUserServerId()).withViolations(new TreeSet<>(violationsByType.values()))
                    .withWarnings(new TreeSet<>(warningsByType.values())).build());
        }
    }

    /**
     * Evaluates every rule for h at instant and returns the current violations and warnings. As
     * side effects it stores on h the earliest upcoming violation and, for off-duty records, an
     * elapsed value from the Canadian daily off-duty rule type.
     */
    private final ViolationsAndWarnings evaluateRules(IDriverHistory h, DateTime instant) {
        TreeSet<IDriverViolation> space = new TreeSet<>();
        TreeSet<IDriverWarning> wspace = new TreeSet<>();
        IDriverDaily daily;
        // An instant exactly on a day start belongs to the day that just ended, so the previous
        // day's daily is used.
        if (Intrinsics.areEqual(this.getRoundedTime(instant), instant)) {
            daily = this.getDailyAt(instant.minusDays(1));
        } else {
            daily = this.getDailyAt(instant);
        }

        Country country = this.getCountry();
        // Emergency-exempt days produce nothing and return before h's stored violation is cleared.
        if (new HosExemptions(daily, country).isEmergencyExempt()) {
            return new ViolationsAndWarnings(space, wspace);
        }

        DateTime endTime = Intrinsics.areEqual(h.getEndTimestamp(), DateFormatter.INSTANCE.getFarFuture()) ? DateTime.now() : h.getEndTimestamp();
        Duration duration = new Duration(h.getWindowStart(), endTime);
        // Cleared on every call, so when recalculateViolations evaluates several days, only the
        // last day's result stays on h.
        h.setViolation(null);

        for (IDrivingRule rule : this.getDrivingRules(daily)) {
            Duration leftSpan = rule.evaluateSpan(h, instant, daily).getLeft();
            // Violations and warnings apply only to records that are neither generic off-duty nor
            // personal, and never come from the Canadian daily off-duty rule.
            if (!h.getEventType().isGenericOffDutyType() && !h.isPersonal()) {
                if (!(rule instanceof CanDailyOffDutyRule)) {
                    nextViolation:
                    {
                        // A violation needs the record to last at least a minute and the rule to
                        // be at least a minute overdue. It is dated instant plus leftSpan but not
                        // before the window start: with instant 15:00 and leftSpan of -30 minutes
                        // it is 14:30, or the window start if that is later.
                        if (duration.compareTo(Duration.standardMinutes(1L)) >= 0 && leftSpan.compareTo(Duration.standardMinutes(-1L)) <= 0) {
                            DateTime whenViolationOccurred = instant.plus(leftSpan);
                            if (whenViolationOccurred.compareTo(h.getWindowStart()) < 0) {
                                whenViolationOccurred = h.getWindowStart();
                            }

                            space.add(new DriverViolation(rule.getWarningMessage(h, instant, daily), rule.getRuleType(),
                                    rule.getViolationMessage(h, instant, daily, whenViolationOccurred), whenViolationOccurred,
                                    rule.getDescription(), rule.getStatusMessage(h, instant, daily, whenViolationOccurred)));
                        }
                        if (!Intrinsics.areEqual(leftSpan, DateFormatter.INSTANCE.getMaxDuration())) {
                            // The earliest violation across all rules, in force or upcoming, is
                            // kept on h. The max-duration value means the rule never runs out.
                            DateTime timeWhenNextViolationWillOccur = instant.plus(leftSpan);
                            if (h.getViolation() != null) {
                                IDriverViolation current = h.getViolation();
                                // An existing violation at or before the new time is kept, so ties
                                // go to the earlier rule.
                                if (current.getTimestamp().compareTo(timeWhenNextViolationWillOccur) <= 0) {
                                    break nextViolation;
                                }
                            }

                            h.setViolation(new DriverViolation(rule.getWarningMessage(h, instant, daily), rule.getRuleType(),
                                    rule.getViolationMessage(h, instant, daily, timeWhenNextViolationWillOccur), timeWhenNextViolationWillOccur,
                                    rule.getDescription(), rule.getStatusMessage(h, instant, daily, timeWhenNextViolationWillOccur)));
                        }
                    }

                    int lastThreshold = this.warningThresholds.length - 1;
                    // Example: 45 minutes left falls in [31m, 1h 1m) and gives a warning tagged 1h
                    // 1m.
                    for (int i = 0; i < lastThreshold; ++i) {
                        Duration smallEndPoint = this.warningThresholds[i + 1];
                        Duration largeEndPoint = this.warningThresholds[i];
                        if (leftSpan.compareTo(smallEndPoint) >= 0 && leftSpan.compareTo(largeEndPoint) < 0) {
                            DateTime timeWhenViolationWillOccur = instant.plus(leftSpan);
                            wspace.add(new DriverWarning(rule.getRuleType(), rule.evaluateMessage(h, instant, daily, timeWhenViolationWillOccur),
                                    timeWhenViolationWillOccur, rule.getDescription(), largeEndPoint));
                        }
                    }
                }
            } else if (rule.getRuleType() == DrivingRuleType.CAN_DAILY_OFF_DUTY_HOURS && leftSpan.compareTo(Duration.ZERO) < 0 && !this.getUserPreferences().isOffDutyDeferralEnabled() && h.getDurationUntil(instant).plus(leftSpan).compareTo(Duration.ZERO) >= 0) {
                // Reached only for off-duty or personal records. The shortfall is stored when the
                // rule is overdue, deferral is off and the record has run at least as long as the
                // shortfall. Example: 2 hours into the record, a leftSpan of -1 hour is stored; -3
                // hours is not.
                h.setElapsed(leftSpan);
            }
        }

        return new ViolationsAndWarnings(space, wspace);
    }

    /**
     * Subclasses supply the rules evaluated for a given daily.
     */
    protected abstract IDrivingRule[] getDrivingRules(IDriverDaily daily);

    /**
     * Immutable triple of drive, on-duty and elapsed durations with value equality; null fields
     * compare equal to null and hash as 0.
     */
    protected static final class DriveOnDutyElapsed {
        private final Duration drive;
        private final Duration onDuty;
        private final Duration elapsed;

        public DriveOnDutyElapsed(Duration drive, Duration onDuty, Duration elapsed) {
            this.drive = drive;
            this.onDuty = onDuty;
            this.elapsed = elapsed;
        }

        public final Duration getDrive() {
            return this.drive;
        }

        public final Duration getOnDuty() {
            return this.onDuty;
        }

        public final Duration getElapsed() {
            return this.elapsed;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof DriveOnDutyElapsed) {
                    DriveOnDutyElapsed that = (DriveOnDutyElapsed) other;
                    if (Intrinsics.areEqual(this.drive, that.drive) && Intrinsics.areEqual(this.onDuty, that.onDuty) && Intrinsics.areEqual(this.elapsed, that.elapsed)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            Duration value = this.drive;
            int result = (value != null ? value.hashCode() : 0) * 31;
            value = this.onDuty;
            result = (result + (value != null ? value.hashCode() : 0)) * 31;
            value = this.elapsed;
            return result + (value != null ? value.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "DriveOnDutyElapsed(drive=" + this.drive + ", onDuty=" + this.onDuty + ", elapsed=" + this.elapsed + ")";
        }
    }

    /**
     * Carries one evaluation's violations and warnings from evaluateRules to
     * recalculateViolations.
     */
    private static final class ViolationsAndWarnings {
        private final SortedSet<IDriverViolation> violations;
        private final SortedSet<IDriverWarning> warnings;

        public ViolationsAndWarnings(SortedSet<IDriverViolation> violations, SortedSet<IDriverWarning> warnings) {
            this.violations = violations;
            this.warnings = warnings;
        }

        public final SortedSet<IDriverViolation> getViolations() {
            return this.violations;
        }

        public final SortedSet<IDriverWarning> getWarnings() {
            return this.warnings;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ViolationsAndWarnings) {
                    ViolationsAndWarnings that = (ViolationsAndWarnings) other;
                    if (Intrinsics.areEqual(this.violations, that.violations) && Intrinsics.areEqual(this.warnings, that.warnings)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            SortedSet<IDriverViolation> violations = this.violations;
            int result = (violations != null ? violations.hashCode() : 0) * 31;
            SortedSet<IDriverWarning> warnings = this.warnings;
            return result + (warnings != null ? warnings.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "ViolationsAndWarnings(violations=" + this.violations + ", warnings=" + this.warnings + ")";
        }
    }

    /**
     * Binary searches over a history list, each assuming the list is sorted by the timestamp it
     * reads.
     */
    public static final class HistoryIndexFinder {
        private HistoryIndexFinder() {
        }

        /**
         * Returns the last record whose window start is at or before timestamp, moved back to the
         * first of any equal starts. Example with starts 0, 10, 20: timestamp 15 gives 1, -5 gives
         * 0 and 25 gives 2. An empty list also gives 0.
         */
        public final int findStartIndex(List<? extends IDriverHistory> historyList, DateTime timestamp) {
            int begin = 0;
            int end = historyList.size() - 1;
            int pivot = (end + begin) / 2;

            // Without an exact match, the loop ends with begin one past end, so pivot settles on
            // end, the last start before timestamp. It settles on 0 when end is -1, because
            // integer division rounds toward zero.
            while (begin <= end) {
                DateTime pivotTime = historyList.get(pivot).getWindowStart();
                if (pivotTime.compareTo(timestamp) < 0) {
                    begin = pivot + 1;
                } else {
                    if (pivotTime.compareTo(timestamp) <= 0) {
                        break;
                    }

                    end = pivot - 1;
                }

                pivot = (begin + end) / 2;
            }

            // Move back to the first record with the same start time.
            while (pivot - 1 >= 0 && historyList.get(pivot - 1).getWindowStart().compareTo(timestamp) >= 0) {
                --pivot;
            }

            return pivot;
        }

        /**
         * Returns the first record whose end is after timestamp, or the last index if there is
         * none. Example with ends 10, 20, 30: timestamp 15 gives 1, 20 gives 2 and 35 gives 2.
         */
        public final int findEndIndex(List<? extends IDriverHistory> historyList, DateTime timestamp) {
            int begin = 0;
            int end = historyList.size() - 1;
            int pivot = (end + begin) / 2;

            while (begin <= end) {
                DateTime pivotTime = historyList.get(pivot).getEndTimestamp();
                if (pivotTime.compareTo(timestamp) < 0) {
                    begin = pivot + 1;
                } else {
                    if (historyList.get(pivot).getEndTimestamp().compareTo(timestamp) <= 0) {
                        break;
                    }

                    end = pivot - 1;
                }

                pivot = (begin + end) / 2;
            }

            // The forward walk steps past the matched record and any others ending at or before
            // timestamp.
            while (pivot + 1 < historyList.size() && historyList.get(pivot).getEndTimestamp().compareTo(timestamp) <= 0) {
                ++pivot;
            }

            return pivot;
        }
    }
}
