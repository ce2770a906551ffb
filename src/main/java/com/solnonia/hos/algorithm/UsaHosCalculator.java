/*
 * Computes US hours-of-service spans from the ordered history list and the daily records held by
 * the base algorithm. Each result is a TriSpan of a limit and the time used or elapsed toward it.
 * recalculateViolations finds where the current period begins by looking backwards from instant
 * for the last off-duty run that is long enough. From that point, breakSpan (property cargo) or
 * recalculateFrom (other cargo) walks forward to instant, summing drive and elapsed time.
 * breakSpan uses findLastResetTime, which, with calcOffDutyTime and findNextOnDutyIndex, tags
 * rests as Hour8 or Hour2 so that time before a qualifying pair of rests can be dropped.
 * getCycleSpan, getWeeklySpan and hazMatBreakSpan instead scan backwards from the record at
 * instant.
 */
package com.solnonia.hos.algorithm;

import com.solnonia.hos.exemptions.HosExemptions;
import com.solnonia.hos.model.IDriveLimits;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.rules.span.ShiftDutySpanRule;
import com.solnonia.hos.rules.span.UsaBreakDriveHoursRule;
import com.solnonia.hos.rules.span.UsaCycleDutyHoursRule;
import com.solnonia.hos.rules.span.UsaShiftDriveHoursRule;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.DateFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * Passes Country.USA to the base class, and every limit lookup below also asks for the USA limits.
 */
public final class UsaHosCalculator extends AbstractHosAlgorithm {
  /**
   * Used only as the prefix of the exception message thrown by hazMatBreakSpan.
   */
  private final String logTag = UsaHosCalculator.class.getSimpleName();

  public UsaHosCalculator(IUserPreferenceUtil userPrefs, IDriverDailyCache driverDailyCache, List<? extends IDriverHistory> hosList) {
    super(userPrefs, driverDailyCache, hosList, Country.USA);
  }

  /**
   * Hour8 marks a sleeper record at least getResetLimit long. Hour2 marks the other rest runs that
   * findLastResetTime accepts.
   */
  private enum SleepType {
    Hour2, Hour8
  }

  /**
   * Value stored per rest record: its kind and the off-duty time that calcOffDutyTime accumulated
   * around it. equals and hashCode both use the two fields.
   */
  private static final class SleeperTypeAndDur {
    private final SleepType sleepType;

    public final SleepType getSleepType() {
      return this.sleepType;
    }

    public final Duration getDur() {
      return this.dur;
    }
    private final Duration dur;

    public SleeperTypeAndDur(SleepType sleepType, Duration dur) {
      this.sleepType = sleepType;
      this.dur = dur;
    }

    @Override
    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof SleeperTypeAndDur) {
          SleeperTypeAndDur that = (SleeperTypeAndDur) other;
          if(!Intrinsics.areEqual(this.sleepType, that.sleepType)) {
            return false;
          }

          if(!Intrinsics.areEqual(this.dur, that.dur)) {
            return false;
          }

          return true;
        } else {
          return false;
        }
      } else {
        return true;
      }
    }

    @Override
    public int hashCode() {
      SleepType type = this.sleepType;
      // Multiplies the first field's hash by 31 and adds the second, counting null as 0, which
      // keeps it consistent with equals.
      int temp = (type != null?type.hashCode():0) * 31;
      Duration duration = this.dur;
      return temp + (duration != null?duration.hashCode():0);
    }

    @Override
    public String toString() {
      return "SleeperTypeAndDur(sleepType=" + this.sleepType + ", dur=" + this.dur + ")";
    }
  }

  /**
   * Snapshot that breakSpan takes at each rest record. It holds the rest kind and duration plus
   * the running drive and elapsed totals at that point, so a later rest can subtract them and
   * count only the time since this one.
   */
  private static final class SleepSpan {
    private final UsaHosCalculator.SleepType sleepType;

    public final UsaHosCalculator.SleepType getSleepType() {
      return this.sleepType;
    }

    public final Duration getDur() {
      return this.dur;
    }

    private final IDriverHistory history;
    private final Duration dur;

    public final Duration getDriveTime() {
      return this.driveTime;
    }

    public final Duration getElapsedTime() {
      return this.elapsedTime;
    }

    private final Duration driveTime;
    private final Duration elapsedTime;

    public SleepSpan(UsaHosCalculator.SleepType sleepType, Duration dur, IDriverHistory history, Duration driveTime, Duration elapsedTime) {
      this.sleepType = sleepType;
      this.dur = dur;
      this.history = history;
      this.driveTime = driveTime;
      this.elapsedTime = elapsedTime;
    }

    @Override
    public boolean equals(Object other) {
      if(this != other) {
        if(other instanceof UsaHosCalculator.SleepSpan) {
          UsaHosCalculator.SleepSpan that = (UsaHosCalculator.SleepSpan)other;
          if(!Intrinsics.areEqual(this.sleepType, that.sleepType)) {
            return false;
          }

          if(!Intrinsics.areEqual(this.dur, that.dur)) {
            return false;
          }

          if(!Intrinsics.areEqual(this.history, that.history)) {
            return false;
          }

          if(!Intrinsics.areEqual(this.driveTime, that.driveTime)) {
            return false;
          }

          if(!Intrinsics.areEqual(this.elapsedTime, that.elapsedTime)) {
            return false;
          }

          return true;
        } else {
          return false;
        }
      } else {
        return true;
      }
    }

    @Override
    public int hashCode() {
      // Folds the five field hashes together with multiplier 31, counting null as 0, in the same
      // field order that equals compares.
      int result = (this.sleepType != null ? this.sleepType.hashCode() : 0) * 31;
      result = (result + (this.dur != null ? this.dur.hashCode() : 0)) * 31;
      result = (result + (this.history != null ? this.history.hashCode() : 0)) * 31;
      result = (result + (this.driveTime != null ? this.driveTime.hashCode() : 0)) * 31;
      return result + (this.elapsedTime != null ? this.elapsedTime.hashCode() : 0);
    }

    @Override
    public String toString() {
      return "SB(sleepType=" + this.sleepType + ", dur=" + this.dur + ", history=" + this.history + ", driveTime=" + this.driveTime + ", elapsedTime=" + this.elapsedTime + ")";
    }
  }

  /**
   * Builds four new rule objects on every call, each given this calculator. The array order is
   * break, shift drive, duty span, cycle duty.
   */
  @Override
  protected IDrivingRule[] getDrivingRules(IDriverDaily daily) {
    return new IDrivingRule[]{(IDrivingRule)(new UsaBreakDriveHoursRule(this)),(IDrivingRule)(new UsaShiftDriveHoursRule(this)),(IDrivingRule)(new ShiftDutySpanRule(this)),(IDrivingRule)(new UsaCycleDutyHoursRule(this))};
  }

  /**
   * Maps rest records between the current period start and instant to their kind and accumulated
   * off-duty time. After a match, the index jumps to the next on-duty record, and the loop
   * increment then moves one past it, so one rest run yields at most one entry.
   */
  private final Map<IDriverHistory, SleeperTypeAndDur> findLastResetTime(DateTime instant) {
    HashMap<IDriverHistory, SleeperTypeAndDur> sleepRequirementMap = new HashMap<>();

    // Starting at recalculateViolations means rests before the last full reset are never mapped.
    for(int index = this.recalculateViolations(instant); index < this.getHistories().size(); ++index) {
      IDriverHistory h = this.getHistories().get(index);
      if(h.getWindowStart().compareTo(instant) >= 0) {
        break;
      }

      if(h.isProcessed()) {
        EventType eventType = h.getEventType();
        // Because && binds tighter than ||, a record counts as rest if it is sleeper, off duty,
        // waiting at site or personal, or if it has exception spans and no duration up to instant.
        if(eventType == EventType.Sleeper || eventType.isOffDutyType() || eventType == EventType.WaitingAtSite || h.isPersonal() || h.hasExceptionSpans() && Intrinsics.areEqual(h.getDurationUntil(instant), Duration.ZERO)) {
          // Limits come from the daily at instant, not at this record's start, so every record in
          // the scan is tested against the same limits.
          IDriverDaily daily1 = this.getDailyAt(instant);
          IDriveLimits limits = daily1.getDriveLimits(Country.USA);
          Duration accumulation = this.calcOffDutyTime(index, instant, limits);
          // This is the record's own length capped at instant. For example, a sleeper record from
          // 20:00 to 06:00 with instant at 04:00 gives 8 hours.
          Duration segment = new Duration(h.getWindowStart(), DateTimeExtensionsKt.minDateTime(h.getEndTime(), instant));
          // The cases are tested in order. A run reaching getCycleLimit is a full reset: it only
          // skips ahead and adds no entry, so the Hour8 and Hour2 branches see only shorter runs.
          if(accumulation.compareTo(limits.getCycleLimit()) >= 0) {
            index = this.findNextOnDutyIndex(index);
          } else if(eventType == EventType.Sleeper && segment.compareTo(limits.getResetLimit()) >= 0) {
            index = this.findNextOnDutyIndex(index);
            sleepRequirementMap.put(h, new UsaHosCalculator.SleeperTypeAndDur(UsaHosCalculator.SleepType.Hour8, accumulation));
          } else if(accumulation.compareTo(limits.getMaxLimit()) >= 0 && segment.compareTo(limits.getCycleLimit()) < 0) {
            index = this.findNextOnDutyIndex(index);
            sleepRequirementMap.put(h, new UsaHosCalculator.SleeperTypeAndDur(UsaHosCalculator.SleepType.Hour2, accumulation));
          } else if(eventType == EventType.WaitingAtSite && accumulation.compareTo(limits.getMaxLimit()) >= 0) {
            index = this.findNextOnDutyIndex(index);
            sleepRequirementMap.put(h, new UsaHosCalculator.SleeperTypeAndDur(UsaHosCalculator.SleepType.Hour2, accumulation));
          }
        }
      }
    }

    return sleepRequirementMap;
  }

  /**
   * Sums the off-duty run that contains index. It first walks back to the last working record,
   * then adds each following processed record's time up to instant. The sum stops at a working
   * record, or at a later sleeper of at least getResetLimit. If no working record is found, the
   * walk back stops at 0 and summing starts at index 1.
   */
  private final Duration calcOffDutyTime(int index, DateTime instant, IDriveLimits limits) {
    // Walk back to the last record that is not off duty
    for(; index > 0; --index) {
      IDriverHistory h = this.getHistories().get(index);
      // A working record is processed, not generic off duty, and not personal. An exception-span
      // record with no time until instant is not treated as working.
      if(h.isProcessed() && !h.getEventType().isGenericOffDutyType() && !h.isPersonal() && (!h.hasExceptionSpans() || !Intrinsics.areEqual(h.getDurationUntil(instant), Duration.ZERO))) {
        break;
      }
    }

    boolean isFirstSegment = true;
    Duration offDutyTime = Duration.ZERO;

    for(int i = index + 1; i < this.getHistories().size(); ++i) {
      IDriverHistory h = this.getHistories().get(i);
      if(h.getWindowStart().compareTo(instant) > 0) {
        break;
      }

      if(h.isProcessed()) {
        EventType eventType = h.getEventType();
        Duration segmentDuration = h.getDurationUntil(instant);
        // The first summed record may itself be a long sleeper. Only a later one ends the run, so
        // two long sleepers are never merged into one accumulation.
        if(!isFirstSegment && eventType == EventType.Sleeper && segmentDuration.compareTo(limits.getResetLimit()) >= 0) {
          break;
        }

        if(!eventType.isGenericOffDutyType() && !h.isPersonal()) {
          // A working record that has exception spans but no time until instant is passed over. It
          // adds its getDurationWithin amount from its window start to instant, not its duration.
          if(!h.hasExceptionSpans() || !Intrinsics.areEqual(segmentDuration, Duration.ZERO)) {
            break;
          }

          offDutyTime = offDutyTime.plus(h.getDurationWithin(h.getWindowStart(), instant));
        } else {
          offDutyTime = offDutyTime.plus(segmentDuration);
        }

        // Only processed records clear the flag, so an unprocessed record does not count as the
        // first segment.
        isFirstSegment = false;
      }
    }

    return offDutyTime;
  }

  /**
   * Returns the first index at or after index whose record is processed, has a non-zero duration
   * to its end timestamp, and is neither generic off duty nor personal. If there is none, it
   * returns the list size, which ends the callers' loops.
   */
  private final int findNextOnDutyIndex(int index) {
    int i = index;
    int historyLength = this.getHistories().size();

    while(i < historyLength) {
      IDriverHistory history = this.getHistories().get(i);
      if(!history.isProcessed() || Intrinsics.areEqual(history.getDurationUntil(history.getEndTimestamp()), Duration.ZERO) || history.getEventType().isGenericOffDutyType() || history.isPersonal()) {
        ++i;
        continue;
      }

      return i;
    }

    return this.getHistories().size();
  }

  /**
   * Walks forward from the period start to instant, totalling drive time and an elapsed span. It
   * uses the rest entries from findLastResetTime to remove time that lies before qualifying rests.
   * The middle value of the result is always zero.
   */
  private final DriveOnDutyElapsed breakSpan(DateTime instant) {
    TriSpan weeklySpan = this.getWeeklySpan(instant);
    // If the weekly span's left value is not positive, it returns all-zero totals without
    // scanning.
    if(weeklySpan.getLeft().compareTo(Duration.ZERO) <= 0) {
      return new DriveOnDutyElapsed(Duration.ZERO, Duration.ZERO, Duration.ZERO);
    }

    Duration timeDuration = Duration.ZERO;
    Duration tempSpan = Duration.ZERO;
    UsaHosCalculator.SleepSpan prevSleepSpan = null;
    Map<IDriverHistory, SleeperTypeAndDur> sleepRequirementMap = this.findLastResetTime(instant);
    int index = this.recalculateViolations(instant);

    while(index < this.getHistories().size()) {
      IDriverHistory history = this.getHistories().get(index);
      if(!history.isProcessed()) {
        ++index;
        continue;
      }

      if(history.getWindowStart().compareTo(instant) >= 0) {
        break;
      }

      // The exemption flag (from isOilFieldOperations) and the completion flag come from the daily
      // at each record's own start. So one scan can mix days with different settings.
      IDriverDaily daily = this.getDailyAt(history.getWindowStart());
      boolean matchesSingleHalfTexasSeventyHourRule = (new HosExemptions(daily, Country.USA)).isOilFieldOperations();
      boolean completedHos = daily.isComplete();
      UsaHosCalculator.SleeperTypeAndDur sleepRequirement = sleepRequirementMap.get(history);
      if(sleepRequirement != null) {
        // For the first rest seen, only an Hour2 rest on a day with neither flag set adds its
        // accumulated off-duty time to the elapsed total.
        if(prevSleepSpan == null) {
          if(sleepRequirement.getSleepType() != UsaHosCalculator.SleepType.Hour8 && !matchesSingleHalfTexasSeventyHourRule && !completedHos) {
            tempSpan = tempSpan.plus(sleepRequirement.getDur());
          }
        } else if(prevSleepSpan.getSleepType() == UsaHosCalculator.SleepType.Hour2 && sleepRequirement.getSleepType() == UsaHosCalculator.SleepType.Hour8 || prevSleepSpan.getSleepType() == UsaHosCalculator.SleepType.Hour8 && sleepRequirement.getSleepType() == UsaHosCalculator.SleepType.Hour8 || prevSleepSpan.getSleepType() == UsaHosCalculator.SleepType.Hour8 && sleepRequirement.getSleepType() == UsaHosCalculator.SleepType.Hour2) {
          timeDuration = timeDuration.minus(prevSleepSpan.getDriveTime());
          tempSpan = tempSpan.minus(prevSleepSpan.getElapsedTime());
          if(sleepRequirement.getSleepType() != UsaHosCalculator.SleepType.Hour8 && !matchesSingleHalfTexasSeventyHourRule && !completedHos) {
            tempSpan = tempSpan.plus(sleepRequirement.getDur());
          }
        } else if(prevSleepSpan.getSleepType() == UsaHosCalculator.SleepType.Hour2 && sleepRequirement.getSleepType() == UsaHosCalculator.SleepType.Hour2) {
          tempSpan = tempSpan.plus(sleepRequirement.getDur());
          if(completedHos) {
            tempSpan = tempSpan.minus(sleepRequirement.getDur());
          }

          // With the exemption flag set, two Hour2 rests totalling at least 10 hours also restart
          // from the previous rest. For example, 4h followed by 6h qualifies, and this rest's own
          // duration is removed as well.
          if(matchesSingleHalfTexasSeventyHourRule && prevSleepSpan.getDur().plus(sleepRequirement.getDur()).compareTo(Duration.standardHours(10L)) >= 0) {
            timeDuration = timeDuration.minus(prevSleepSpan.getDriveTime());
            tempSpan = tempSpan.minus(prevSleepSpan.getElapsedTime().plus(sleepRequirement.getDur()));
          }
        }

        // The snapshot holds the totals after this rest's adjustments, ready for the next rest to
        // subtract.
        prevSleepSpan = new UsaHosCalculator.SleepSpan(sleepRequirement.getSleepType(), sleepRequirement.getDur(), history, timeDuration, tempSpan);
        // Resume at the next on-duty record after the rest period
        index = this.findNextOnDutyIndex(index);
        continue;
      }

      Duration durationWithin = history.getDurationWithin(history.getWindowStart(), instant);
      Duration durationAt = history.getDurationUntil(instant);
      // Elapsed first grows by both the record's time up to instant and its getDurationWithin
      // amount. The branches below take back part or all of this for some record types.
      tempSpan = tempSpan.plus(durationAt.plus(durationWithin));
      // Only non-personal Driving records add to drive time, and only their duration up to instant
      // counts.
      if(history.getEventType() == EventType.Driving && !history.isPersonal()) {
        timeDuration = timeDuration.plus(durationAt);
      } else if(matchesSingleHalfTexasSeventyHourRule && history.getEventType() == EventType.WaitingAtSite) {
        // With the exemption flag, a waiting-at-site record keeps only its getDurationWithin part
        // in elapsed.
        tempSpan = tempSpan.minus(durationAt);
      } else if(completedHos && history.getEventType().isGenericOffDutyType()) {
        // On a completed day, and below on days whose secondary cycle is Texas70hr7days, off-duty
        // records add nothing net to elapsed.
        tempSpan = tempSpan.minus(durationAt.plus(durationWithin));
      } else if(daily.getSecondaryCycle() == Cycle.Texas70hr7days && history.getEventType().isGenericOffDutyType()) {
        tempSpan = tempSpan.minus(durationAt.plus(durationWithin));
      }

      ++index;
    }

    return new DriveOnDutyElapsed(timeDuration, Duration.ZERO, tempSpan);
  }

  /**
   * Handles cargo other than property. Without the rest table, it totals drive and elapsed up to
   * instant, and off-duty, sleeper and personal records add nothing to elapsed. Remaining records
   * that are not Driving, OnDuty, WaitingAtSite, off duty or personal (Sleeper among them) are
   * checked in pairs to decide whether counting restarts.
   */
  private final DriveOnDutyElapsed recalculateFrom(DateTime instant) {
    TriSpan weeklySpan = this.getWeeklySpan(instant);
    if(weeklySpan.getLeft().compareTo(Duration.ZERO) <= 0) {
      return new DriveOnDutyElapsed(Duration.ZERO, Duration.ZERO, Duration.ZERO);
    }

    Duration timeDuration = Duration.ZERO;
    Duration tempSpan = Duration.ZERO;
    IDriverHistory prevHistory = null;
    Duration driveTime1 = Duration.ZERO;
    Duration elapsedTime1 = Duration.ZERO;

    // Starts at the period start from recalculateViolations. The continue statements still run the
    // index increment.
    for(int index = this.recalculateViolations(instant), historyLength = this.getHistories().size(); index < historyLength; ++index) {
      IDriverHistory history = this.getHistories().get(index);
      if(!history.isProcessed()) {
        continue;
      }

      if(history.getWindowStart().compareTo(instant) >= 0) {
        break;
      }

      Duration durationBetween = history.getDurationUntil(instant);
      tempSpan = tempSpan.plus(durationBetween);
      if(history.getEventType() == EventType.Driving && !history.isPersonal()) {
        timeDuration = timeDuration.plus(durationBetween);
      } else {
        if(history.getEventType().isOffDutyType() || history.getEventType() == EventType.Sleeper || history.isPersonal()) {
          tempSpan = tempSpan.minus(durationBetween);
        }

        if(history.getEventType() == EventType.OnDuty || history.getEventType() == EventType.WaitingAtSite || history.getEventType().isOffDutyType() || history.isPersonal()) {
          continue;
        }

        // Limits come from the daily at instant, as in findLastResetTime.
        IDriverDaily daily = this.getDailyAt(instant);
        IDriveLimits limits = daily.getDriveLimits(Country.USA);
        // When both this record and the previously checked one pass hasDrivenAtLeast for
        // getMaxLimit, their window lengths are added and compared with getCycleLimit.
        if(DateTimeExtensionsKt.hasDrivenAtLeast(prevHistory, limits.getMaxLimit()) && DateTimeExtensionsKt.hasDrivenAtLeast(history, limits.getMaxLimit())) {
          Duration currentDriveDur = new Duration(prevHistory != null ? prevHistory.getWindowStart() : null, prevHistory != null ? prevHistory.getEndTime() : null);
          Duration driveDur = currentDriveDur.plus(new Duration(history.getWindowStart(), history.getEndTime()));
          if(driveDur.compareTo(limits.getCycleLimit()) >= 0) {
            // The two rest periods together make a reset: keep only the time since the previous one
            Duration newDriveTime = timeDuration.minus(driveTime1);
            Duration newElapsedTime = tempSpan.minus(elapsedTime1);
            elapsedTime1 = newElapsedTime;
            tempSpan = newElapsedTime;
            driveTime1 = newDriveTime;
            timeDuration = newDriveTime;
          } else {
            // No reset here, so the current totals become the snapshot that a later qualifying
            // pair would subtract.
            driveTime1 = timeDuration;
            elapsedTime1 = tempSpan;
          }
        } else {
          driveTime1 = timeDuration;
          elapsedTime1 = tempSpan;
        }

        prevHistory = history;
      }
    }

    return new DriveOnDutyElapsed(timeDuration, Duration.ZERO, tempSpan);
  }

  /**
   * Returns the index where the current period starts. Scanning backwards from the record at
   * instant, it stops at the first working record that has an exception span of at least
   * getCycleLimit, or whose preceding off-duty time reaches it. For example, with a limit of 10h,
   * off-duty records of 6h and 5h before a driving record give 11h, so that driving record's index
   * is returned.
   */
  private final int recalculateViolations(DateTime instant) {
    IDriveLimits limits = this.getDailyAt(instant).getDriveLimits(Country.USA);
    Duration limit = limits.getCycleLimit();

    for(int idx = this.findHistoryIndex(instant); idx >= 0; --idx) {
      IDriverHistory h = this.getHistories().get(idx);
      // By precedence, a record is skipped if it is unprocessed or personal, or if it is not
      // Driving, not on duty and not first.
      if(!h.isProcessed() || h.isPersonal() || h.getEventType() != EventType.Driving && !h.getEventType().isOnDutyType() && !h.isFirst()) {
        continue;
      }

      Duration accumulation = Duration.ZERO;
      if(h.hasExceptionSpans()) {
        for(Interval e : h.getExceptionSpans()) {
          // Exception spans that start after instant are ignored, and each remaining span is
          // capped at instant before comparing.
          if(e.getStart().compareTo(instant) > 0) {
            continue;
          }

          Duration segment = new Duration(e.getStart(), DateTimeExtensionsKt.minDateTime(e.getEnd(), instant));
          if(segment.compareTo(limit) >= 0) {
            return idx;
          }

          // Only a span beginning at the record's window start seeds the backward sum, and it
          // replaces the value rather than adding to it.
          if(Intrinsics.areEqual(e.getStart(), h.getWindowStart())) {
            accumulation = segment;
          }
        }
      }

      // Add up the off-duty time directly before this record
      int prevIdx = idx - 1;
      IDriverHistory prevH = prevIdx >= 0 ? this.getHistories().get(prevIdx) : null;
      // The walk passes over unprocessed, personal and generic off-duty records. Unprocessed ones
      // are stepped past without adding time.
      while(prevH != null && (prevH.getEventType().isGenericOffDutyType() || !prevH.isProcessed() || prevH.isPersonal())) {
        if(prevH.isProcessed()) {
          accumulation = accumulation.plus(prevH.getDurationUntil(instant));
          if(accumulation.compareTo(limit) >= 0) {
            return idx;
          }
        }

        --prevIdx;
        prevH = prevIdx >= 0 ? this.getHistories().get(prevIdx) : null;
      }
    }

    // No reset found, so the period is taken to start at the first record.
    return 0;
  }

  /**
   * Personal-use time is computed by the break search below.
   */
  @Override
  public TriSpan getPersonalUseSpan(DateTime instant, IDriverDaily daily) {
    return this.hazMatBreakSpan(instant, daily);
  }

  /**
   * Searches backwards from the record at instant for the latest break lasting at least
   * getWeeklyLimit minus one minute. It returns getReserveLimit with the work time since that
   * break. A break is either a run of off-duty, personal or exception-span records, or, when the
   * daily's exemptions allow it, a span opened by an asphalt or HazMat begin remark. It throws if
   * the scan finds none.
   */
  private final TriSpan hazMatBreakSpan(DateTime instant, IDriverDaily daily) {
    DateTime originalInstant = instant;
    HosExemptions exemptions = new HosExemptions(daily, Country.USA);
    boolean requiresAsphaltThirtyMinBreak = exemptions.isAsphaltThirtyMinBreak();
    boolean requiresHazMatBreak = exemptions.isHazMatAttendanceBreak();
    Duration weeklyLimit = daily.getDriveLimits(Country.USA).getWeeklyLimit();
    Duration remainingLimit = daily.getDriveLimits(Country.USA).getReserveLimit();
    Duration oneMinute = Duration.standardMinutes(1L);
    // The loop pre-decrements, so the first record examined is the one at
    // findHistoryIndex(instant).
    int idx = this.findHistoryIndex(instant) + 1;

    while(--idx >= 0) {
      IDriverHistory h = this.getHistories().get(idx);
      // Only Active records are considered, including the begin remarks.
      if(h.getRecordStatus() != RecordStatus.Active) {
        continue;
      }

      boolean isAsphaltBreakRemark = requiresAsphaltThirtyMinBreak && h.getEventType() == EventType.Remark && Intrinsics.areEqual(h.getRecordLabel(), "Beginning Asphalt 30 Minute OnDuty Break");
      boolean isHazMatBreakRemark = requiresHazMatBreak && h.getEventType() == EventType.Remark && Intrinsics.areEqual(h.getRecordLabel(), "Beginning HazMat 30 Minute In-attendance Break");
      // Skips records that are unprocessed and also are neither a break remark, personal, nor
      // carrying exception spans.
      if(!h.isProcessed() && !isHazMatBreakRemark && !isAsphaltBreakRemark && !h.isPersonal() && !h.hasExceptionSpans()) {
        continue;
      }

      if(!isHazMatBreakRemark && !isAsphaltBreakRemark) {
        DateTime breakSpanEndTime = h.getEndTime();
        if(h.isPersonal()) {
          // A personal span ends where the next processed non-personal record starts
          for(int i = idx + 1, size = this.getHistories().size(); i < size; ++i) {
            IDriverHistory next = this.getHistories().get(i);
            if(next.isProcessed() && !next.isPersonal()) {
              breakSpanEndTime = next.getWindowStart();
              break;
            }
          }
        }

        // With exception spans, the break ends where the first span ends if that span begins at
        // the window start; otherwise it ends at the window start.
        if(h.hasExceptionSpans()) {
          Interval firstAgSpan = CollectionsKt.first(h.getExceptionSpans());
          if(Intrinsics.areEqual(firstAgSpan.getStart(), h.getWindowStart())) {
            breakSpanEndTime = firstAgSpan.getEnd();
          } else {
            breakSpanEndTime = h.getWindowStart();
          }
        }

        DateTime cappedEndTime = DateTimeExtensionsKt.minDateTime(breakSpanEndTime, instant);
        // For example, with a 30-minute limit the threshold is 29 minutes. An off-duty record from
        // 10:00 to 10:20 is too short, so the start steps back to an earlier processed record. If
        // that record starts at 09:50, the span becomes 30 minutes and qualifies. If the earlier
        // record is not rest-like, this loop exits and the outer scan resumes below it.
        while(h.getEventType().isGenericOffDutyType() || h.isPersonal() || h.hasExceptionSpans()) {
          Duration agDutyHours = Duration.ZERO;
          Duration segmentSpan = new Duration(h.getWindowStart(), cappedEndTime);
          if(h.hasExceptionSpans()) {
            Interval lastAgSpan = CollectionsKt.last(h.getExceptionSpans());
            // If the last exception span reaches the record's end (both capped at instant), the
            // break is measured from that span's start.
            if(Intrinsics.areEqual(DateTimeExtensionsKt.minDateTime(lastAgSpan.getEnd(), instant), DateTimeExtensionsKt.minDateTime(h.getEndTime(), instant))) {
              segmentSpan = new Duration(lastAgSpan.getStart(), cappedEndTime);
            }

            // Spans are tried newest first. The first one long enough on its own becomes the
            // break, and the record's time after it, up to instant, is carried into the result.
            for(Interval agSpan : CollectionsKt.reversed(h.getExceptionSpans())) {
              if(agSpan.getStart().compareTo(instant) <= 0) {
                Duration agSpanDuration = new Duration(agSpan.getStart(), DateTimeExtensionsKt.minDateTime(agSpan.getEnd(), instant));
                if(agSpanDuration.compareTo(weeklyLimit.minus(oneMinute)) >= 0) {
                  cappedEndTime = h.getEndTime();
                  agDutyHours = h.calcDurationBetween(DateTimeExtensionsKt.minDateTime(agSpan.getEnd(), instant), instant);
                  segmentSpan = agSpanDuration;
                  break;
                }
              }
            }
          }

          if(segmentSpan.compareTo(weeklyLimit.minus(oneMinute)) < 0) {
            // Too short for a break: extend it back to the previous processed record
            do {
              --idx;
              h = this.getHistories().get(idx);
            } while(!h.isProcessed());
            continue;
          }

          // An open-ended break, one that ends at the formatter's far-future time, reports zero
          // time worked.
          if(Intrinsics.areEqual(breakSpanEndTime, DateFormatter.INSTANCE.getFarFuture())) {
            return new TriSpan(remainingLimit, Duration.ZERO);
          }

          int startIdx = this.findHistoryIndex(cappedEndTime);
          // The filter runs before takeWhile, so only processed non-personal records are tested
          // against instant. The sum covers those records from the break end until the first one
          // starting at or after instant.
          Iterable<IDriverHistory> dutyHistories = SequencesKt.asIterable(SequencesKt.takeWhile(SequencesKt.filter(CollectionsKt.asSequence(CollectionsKt.slice(this.getHistories(), RangesKt.until(startIdx, this.getHistories().size()))), ActiveWorkFilterAlt.INSTANCE), new BeforeTimeFilterAlt(instant)));
          Duration sumDutyHours = Duration.ZERO;
          for(IDriverHistory dutyHistory : dutyHistories) {
            sumDutyHours = sumDutyHours.plus(dutyHistory.getDurationUntil(instant));
          }

          return new TriSpan(remainingLimit, sumDutyHours.plus(agDutyHours));
        }
      } else {
        // The break runs until its ending remark or the next record with a duration
        DateTime breakStartTime = h.getWindowStart();
        DateTime breakSpanEndTime = originalInstant;
        for(int i = idx + 1, size = this.getHistories().size(); i < size; ++i) {
          IDriverHistory next = this.getHistories().get(i);
          if(next.getRecordStatus() == RecordStatus.Active) {
            boolean isAsphaltEndBreakRemark = next.getEventType() == EventType.Remark && Intrinsics.areEqual("Ending Asphalt 30 Minute OnDuty Break", next.getRecordLabel());
            boolean isHazMatEndBreakRemark = next.getEventType() == EventType.Remark && Intrinsics.areEqual("Ending HazMat 30 Minute In-attendance Break", next.getRecordLabel());
            if(isHazMatEndBreakRemark || isAsphaltEndBreakRemark || next.getDurationUntil(next.getEndTimestamp()).isLongerThan(Duration.ZERO)) {
              breakSpanEndTime = next.getWindowStart();
              break;
            }
          }
        }

        // A break shorter than the threshold is ignored, and the backward scan continues.
        if((new Interval(breakStartTime, breakSpanEndTime)).toDuration().compareTo(weeklyLimit.minus(oneMinute)) >= 0) {
          int startIdx = this.findHistoryIndex(breakSpanEndTime);
          Iterable<IDriverHistory> dutyHistories = SequencesKt.asIterable(SequencesKt.takeWhile(SequencesKt.filter(CollectionsKt.asSequence(CollectionsKt.slice(this.getHistories(), RangesKt.until(startIdx, this.getHistories().size()))), ActiveWorkFilter.INSTANCE), new BeforeTimeFilter(instant)));
          Duration sumDutyHours = Duration.ZERO;
          for(IDriverHistory dutyHistory : dutyHistories) {
            sumDutyHours = sumDutyHours.plus(dutyHistory.getDurationUntil(instant));
          }

          return new TriSpan(remainingLimit, sumDutyHours);
        }
      }
    }

    throw new RuntimeException(this.logTag + " calcUntilUsa30MinuteBreakWithHazMat");
  }

  @Override
  public TriSpan getOnDutySpan(DateTime instant, IDriverDaily daily) {
    // The limit uses the daily in effect at the current period's start, which may differ from the
    // passed daily.
    IDriverDaily shiftDaily = asphaltBreakSpan(instant, daily);
    Duration duration = shiftDaily.getDriveLimits(Country.USA).getDailyOnDutyLimit(shiftDaily);

    Duration breakDuration;
    // The passed daily's cargo picks the source: breakSpan for PROPERTY, recalculateFrom
    // otherwise. Only its drive total is used.
    if(daily.getCargo() == Cargo.PROPERTY) {
      breakDuration = this.breakSpan(instant).getDrive();
    } else {
      breakDuration = this.recalculateFrom(instant).getDrive();
    }

    return new TriSpan(duration, breakDuration);
  }

  @Override
  public TriSpan getSleeperSpan(DateTime instant, IDriverDaily daily) {
    // Returns the formatter's maximum duration as the limit and zero as used, whatever the
    // arguments.
    Duration dur = DateFormatter.INSTANCE.getMaxDuration();
    Duration div = Duration.ZERO;
    return new TriSpan(dur, div);
  }

  @Override
  public TriSpan getOffDutySpan(DateTime instant, IDriverDaily daily) {
    IDriverDaily shiftDaily = asphaltBreakSpan(instant, daily);
    // This mirrors getOnDutySpan, but uses the rest limit and the elapsed total. Here the cargo is
    // read from the period-start daily.
    Duration duration = shiftDaily.getDriveLimits(Country.USA).getRestLimit(shiftDaily);
    Duration offDur;
    if(shiftDaily.getCargo() == Cargo.PROPERTY) {
      offDur = this.breakSpan(instant).getElapsed();
    } else {
      offDur = this.recalculateFrom(instant).getElapsed();
    }

    return new TriSpan(duration, offDur);
  }

  /**
   * The limit is getDailyDriveLimit of the daily at the last processed record at or before
   * instant. The used value is zero while that record is plain work. Otherwise it is the time
   * since the most recent working record ended, or since its last exception span began when that
   * span runs to the record's end.
   */
  @Override
  public TriSpan getCycleSpan(DateTime instant) {
    int v = this.findHistoryIndex(instant);
    IDriverHistory h = this.getHistories().get(v);
    while(!h.isProcessed()) {
      --v;
      h = this.getHistories().get(v);
    }

    IDriverDaily daily = this.getDailyAt(h.getWindowStart());
    Duration cycleLimit = daily.getDriveLimits(Country.USA).getDailyDriveLimit(daily);
    if(!h.isPersonal() && !h.hasExceptionSpans() && (h.getEventType().isOnDutyType() || h.getEventType() == EventType.Driving || h.isFirst())) {
      return new TriSpan(cycleLimit, Duration.ZERO);
    }

    // Records with zero duration to their end timestamp are passed over. If the loop runs out, h
    // is the first record.
    for(; v >= 0; --v) {
      h = this.getHistories().get(v);
      if(h.isProcessed() && !Intrinsics.areEqual(h.getDurationUntil(h.getEndTimestamp()), Duration.ZERO)) {
        if(h.hasExceptionSpans() && (h.getEventType().isOnDutyType() || h.getEventType() == EventType.Driving || h.isFirst())) {
          Interval lastAgSpan = CollectionsKt.last(h.getExceptionSpans());
          if(Intrinsics.areEqual(lastAgSpan.getEnd(), DateTimeExtensionsKt.minDateTime(h.getEndTime(), instant))) {
            return new TriSpan(cycleLimit, new Duration(lastAgSpan.getStart(), instant));
          }
          // If the last span stops short of the record's end, the time is counted from the
          // record's end below.
          break;
        }

        if(!h.isPersonal() && (h.getEventType().isOnDutyType() || h.getEventType() == EventType.Driving || h.isFirst())) {
          break;
        }
      }
    }

    // For example, a last working record ending at 14:00 with instant at 18:30 gives 4h30m.
    Duration elapsed = new Duration(h.getEndTime(), instant);
    return new TriSpan(cycleLimit, elapsed);
  }

  @Override
  public TriSpan getWeeklySpan(DateTime instant) {
    int v = this.findHistoryIndex(instant);
    IDriverHistory h = this.getHistories().get(v);
    while(!h.isProcessed()) {
      --v;
      h = this.getHistories().get(v);
    }

    Duration cycleLimit = this.getDailyAt(h.getWindowStart()).getDriveLimits(Country.USA).getCycleLimit();
    // A working record at instant with no exception spans, or whose last span stops short of its
    // end (capped at instant), reports zero elapsed time.
    if(!h.isPersonal() && (h.getEventType().isOnDutyType() || h.getEventType() == EventType.Driving || h.isFirst())) {
      if(!h.hasExceptionSpans()) {
        return new TriSpan(cycleLimit, Duration.ZERO);
      }

      if(!Intrinsics.areEqual(CollectionsKt.last(h.getExceptionSpans()).getEnd(), DateTimeExtensionsKt.minDateTime(h.getEndTime(), instant))) {
        return new TriSpan(cycleLimit, Duration.ZERO);
      }
    }

    // Looks for the latest working record with time up to instant and measures the rest since it.
    for(; v >= 0; --v) {
      h = this.getHistories().get(v);
      if(h.isProcessed() && !Intrinsics.areEqual(h.getDurationUntil(instant), Duration.ZERO) && !h.isPersonal() && (h.getEventType().isOnDutyType() || h.getEventType() == EventType.Driving || h.isFirst())) {
        if(!h.hasExceptionSpans()) {
          return new TriSpan(cycleLimit, new Duration(h.getEndTime(), instant));
        }

        Interval lastAgSpan = CollectionsKt.last(h.getExceptionSpans());
        TriSpan span;
        // Counting starts at the last span's start when that span runs to the record's end and
        // either does not begin at the window start or is one of several spans.
        if(!Intrinsics.areEqual(lastAgSpan.getStart(), h.getWindowStart()) && Intrinsics.areEqual(lastAgSpan.getEnd(), DateTimeExtensionsKt.minDateTime(h.getEndTime(), instant)) || h.getExceptionSpans().size() > 1 && Intrinsics.areEqual(lastAgSpan.getEnd(), DateTimeExtensionsKt.minDateTime(h.getEndTime(), instant))) {
          span = new TriSpan(cycleLimit, new Duration(lastAgSpan.getStart(), instant));
        } else {
          // Otherwise the rest counts from the record's end, less the record's getDurationWithin
          // amount from its capped end to instant.
          Duration agDuration = h.getDurationWithin(DateTimeExtensionsKt.minDateTime(h.getEndTime(), instant), instant);
          Duration div = new Duration(h.getEndTime(), instant).minus(agDuration);
          span = new TriSpan(cycleLimit, div);
        }

        return span;
      }
    }

    // No working record was found, so the time is counted from the start of the earliest record.
    return new TriSpan(cycleLimit, new Duration(h.getWindowStart(), instant));
  }

  /**
   * Returns the daily in effect at the start of the current period. It falls back to defaultDaily
   * when the weekly left value is not positive, when no record exists at that index, or when
   * getDailyAt returns null.
   */
  public IDriverDaily asphaltBreakSpan(DateTime instant, IDriverDaily defaultDaily) {
    TriSpan weeklySpan = getWeeklySpan(instant);
    IDriverDaily daily;
    if(weeklySpan.getLeft().compareTo(Duration.ZERO) <= 0) {
      return defaultDaily;
    } else {
      int startIndex = recalculateViolations(instant);
      IDriverHistory history = CollectionsKt.getOrNull(getHistories(), startIndex);
      daily = history != null?getDailyAt(history.getWindowStart()):null;
      if(daily == null) {
        daily = defaultDaily;
      }

      return daily;
    }
  }

}
