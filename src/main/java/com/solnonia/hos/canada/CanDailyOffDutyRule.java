/*
 * Canadian Section 14 daily off-duty rule. It works out how much off-duty time can still be taken
 * in the current day window and turns the margin into a TriSpan against the extended daily limit.
 * evaluateSpan chooses a south-cycle calculation that checks core off-duty hours and may record or
 * consume an off-duty deferral, or a basic total-only calculation. Both paths write the deferral
 * on daily as a side effect. The south-cycle path reads the previous day's deferral through the
 * calculator's getDailyAt, so its result depends on what was stored when that day was evaluated.
 * All time totals come from the same calculator.
 */
package com.solnonia.hos.canada;

import com.solnonia.hos.algorithm.CanadaHosCalculator;
import com.solnonia.hos.exemptions.HosExemptions;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.DateFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CanDailyOffDutyRule implements IDrivingRule {
    private final CanadaHosCalculator hosAlgorithm;

    public CanDailyOffDutyRule(CanadaHosCalculator hosAlgCan) {
        hosAlgorithm = hosAlgCan;
    }

    @Override
    public TriSpan evaluateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        final HosExemptions exemptions = new HosExemptions(daily, Country.Canada);
        // South-cycle drivers get the full calculation with core-hour and deferral checks;
        // everyone else gets the basic calculation.
        if (exemptions.isCanadaSouthCycle()) {
            return calculateOffDutyUsage(instant, daily);
        }
        else {
            return calculateOffDutyUsageBasic(instant, daily);
        }
    }

    /**
     * Computes the margin before the off-duty requirement can no longer be met as the smallest of
     * several margins, then reports usage as limit minus that margin. A negative margin therefore
     * pushes used above the limit.
     */
    private TriSpan calculateOffDutyUsage(DateTime time, IDriverDaily daily) {
        boolean isEnabled = hosAlgorithm.getUserPreferences().isOffDutyDeferralEnabled();
        DateTime beginOfDay = hosAlgorithm.getRoundedTime(time);
        // If time equals the rounded boundary B, the window becomes B minus one day up to B, so
        // remainingOfDay is zero instead of a full day.
        if (beginOfDay.equals(time)) {
            beginOfDay = beginOfDay.minusDays(1);
        }
        DateTime endOfDay = beginOfDay.plusDays(1);
        // This is the daily for the day before the window; whether it holds a deferral decides
        // which branch below applies.
        final IDriverDaily previousDaily = hosAlgorithm.getDailyAt(beginOfDay.minusDays(1));
        Duration offDutyBreak = hosAlgorithm.sumOffDutyBreakWithin(beginOfDay, time);
        Duration coreOffDuty = hosAlgorithm.calcCoreOffDutyTime(beginOfDay, time);
        Duration coreOffDutyInterval = hosAlgorithm.calcCoreOffDutyInterval(beginOfDay, endOfDay);
        // The rest of the window is counted as off duty that can still be taken, so every margin
        // below is a forecast from time onward.
        Duration remainingOfDay = new Duration(time, endOfDay);
        Duration used;
        Duration offDutyHours;
        Duration limit;
        HosExemptions exemptions;
        exemptions = new HosExemptions(daily, Country.Canada);
        limit = daily.getDriveLimits(Country.Canada).getExtendedLimit(daily);
        // With deferral disabled, a special permit or adverse driving conditions, no deferral is
        // recorded. The margin is the smaller of total off duty over the limit and core off duty
        // plus remaining over 2 hours, and that 2 hours becomes zero under a permit or adverse
        // conditions.
        if (!isEnabled || exemptions.hasCanSpecialPermit() || exemptions.hasCanAdverseDrivingConditions()) {
            offDutyHours = offDutyBreak.plus(remainingOfDay);
            Duration offDutyHoursNotPartOf8Core = coreOffDuty.plus(remainingOfDay);
            Duration nonCoreOffDutyHoursLimit = exemptions.hasCanSpecialPermit() || exemptions.hasCanAdverseDrivingConditions() ? Duration.ZERO : Duration.standardHours(2L);
            Duration timeToViolation10 = offDutyHours.minus(limit);
            Duration timeToViolationNonCore = offDutyHoursNotPartOf8Core.minus(nonCoreOffDutyHoursLimit);
            Duration offDuty = DateTimeExtensionsKt.minDuration(timeToViolation10, timeToViolationNonCore);

            daily.setCanOffDutyDeferral(null);
            // Example: limit 10h, 3h off so far and 6h remaining give 9h, a margin of -1h; core 2h
            // plus 6h minus 2h gives 6h. The minimum is -1h, so used is 11h.
            used = limit.minus(offDuty);
            return new TriSpan(limit, used);
        }
        Duration timeToViolation;
        // No deferral on the previous day: a shortfall of up to 2 hours may be deferred to today
        if (previousDaily.getCanOffDutyDeferral() == null) {
            offDutyHours = offDutyBreak.plus(remainingOfDay);
            Duration offDutyHoursNotPartOf8Core = coreOffDuty.plus(remainingOfDay);
            Duration timeToViolation10 = offDutyHours.minus(Duration.standardHours(10L));
            Duration timeToViolationNonCore = offDutyHoursNotPartOf8Core.minus(Duration.standardHours(2L));
            timeToViolation = DateTimeExtensionsKt.minDuration(timeToViolation10, timeToViolationNonCore);
            // Only a shortfall in the range [-2h, 0) is deferred, and only if the core off-duty
            // interval over the whole window is at least 8 hours. The deferral is stamped at time
            // plus the negative margin, and the margin gains 2 hours. E.g. a margin of -90 min at
            // 20:00 stores 18:30 and leaves +30 min.
            if (isEnabled && timeToViolation.isShorterThan(Duration.ZERO) && !timeToViolation.isShorterThan(Duration.standardHours(-2L)) && coreOffDutyInterval.compareTo(Duration.standardHours(8L)) >= 0) {
                daily.setCanOffDutyDeferral(time.plus(timeToViolation));
                timeToViolation = timeToViolation.plus(Duration.standardHours(2L));
            } else {
                // Any other outcome clears the deferral stored on today's daily.
                daily.setCanOffDutyDeferral(null);
            }
        } else {
            // The previous day deferred time, so today's margin is the smallest of four: off duty
            // beyond core over the limit, off duty across both days over 20 hours, 26 hours minus
            // driving over both days, and the core interval over 8 hours. Today's deferral is left
            // untouched on this path.
            offDutyHours = offDutyBreak.plus(remainingOfDay);
            Duration timeToViolation10 = offDutyHours.minus(coreOffDuty).minus(limit);
            DateTime previousDayBegin = beginOfDay.minusDays(1);
            Duration timeToViolation20 = offDutyHours.plus(hosAlgorithm.sumOffDutyBreakWithin(previousDayBegin, beginOfDay)).minus(Duration.standardHours(20L));
            DateTime drivingDayBeforeBegin = beginOfDay.minusDays(1);
            Duration drivingDayBefore = hosAlgorithm.sumDrivingWithin(drivingDayBeforeBegin, beginOfDay);
            // Today's driving is summed only up to time, so driving still to come in the window
            // does not reduce the 26-hour margin.
            Duration drivingToday = hosAlgorithm.sumDrivingWithin(beginOfDay, time);
            Duration timeToViolation26 = Duration.standardHours(26L).minus(drivingToday).minus(drivingDayBefore);
            Duration timeToViolationCore8 = coreOffDutyInterval.minus(Duration.standardHours(8L));

            timeToViolation = DateTimeExtensionsKt.minDurationOf(new Duration[]{timeToViolation10, timeToViolation20, timeToViolation26, timeToViolationCore8});
        }

        used = limit.minus(timeToViolation);
        return new TriSpan(limit, used);
    }

    /**
     * Uses the same window rule as the south-cycle path without core or deferral checks, and
     * always clears today's deferral. E.g. limit 10h, 4h off so far and 5h left give 9h total, a
     * margin of -1h and used of 11h.
     */
    private TriSpan calculateOffDutyUsageBasic(final DateTime time, IDriverDaily daily) {
        DateTime beginOfDay = hosAlgorithm.getRoundedTime(time);
        if (beginOfDay.isEqual(time)) {
            beginOfDay = time.minusDays(1);
        }
        DateTime endOfDay = beginOfDay.plusDays(1);
        daily.setCanOffDutyDeferral(null);
        Duration offDutyBreak = hosAlgorithm.sumOffDutyBreakWithin(beginOfDay, time);
        Duration offDutyTotal = offDutyBreak.plus(new Duration(time, endOfDay));
        Duration limit = daily.getDriveLimits(Country.Canada).getExtendedLimit(daily);
        Duration used = limit.minus(offDutyTotal.minus(limit));
        return new TriSpan(limit, used);
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_DAILY_OFF_DUTY_HOURS;
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        // The extended limit for this daily is shown in whole hours, with any partial hour
        // dropped.
        return String.valueOf(daily.getDriveLimits(Country.Canada).getExtendedLimit(daily).getStandardHours());
    }

    @Override
    public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        TriSpan span = evaluateSpan(h, instant, daily);

        // The span is re-evaluated at instant, and its remaining time is rounded to the nearest
        // minute before formatting.
        String formattedTime = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        String format = "Can Section 14. You must go off duty in %s or you will be unable to satisfy your daily off duty requirements of %d hours";
        Locale locale = Locale.US;
        Object[] args = new Object[]{formattedTime, span.getLimit().getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Duration limit = daily.getDriveLimits(Country.Canada).getExtendedLimit(daily);
        String format = "Can Section 14. You will be unable to meet your daily off duty requirement of %d hours";
        Locale locale = Locale.US;
        Object[] args = new Object[]{limit.getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override
    public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // The status text re-reads the extended limit from daily instead of re-evaluating the
        // span.
        return "Can Section 14. " + daily.getDriveLimits(Country.Canada).getExtendedLimit(daily).getStandardHours() + " Daily Off Duty Violation at " + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override
    public String getDescription() {
        return "Can Section 14. Daily Off Duty Hours";
    }
}
