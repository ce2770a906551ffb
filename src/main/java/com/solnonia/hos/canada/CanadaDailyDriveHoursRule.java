/*
 * Computes the Canadian daily driving-hours check. For non-personal driving it adds up driving
 * time since the start of the driver's day, as the shared calculator defines that day, and pairs
 * it with the day's Canada shift limit in a TriSpan. The message methods format the same limit in
 * whole hours for warnings, violations and status, and evaluateMessage re-runs the evaluation to
 * report time left. Any other event gets a span that never nears its limit.
 */
package com.solnonia.hos.canada;

import com.solnonia.hos.algorithm.CanadaHosCalculator;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.DateFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CanadaDailyDriveHoursRule implements IDrivingRule {
    private final CanadaHosCalculator algorithm;

    public CanadaDailyDriveHoursRule(CanadaHosCalculator hosAlgCan) {
        this.algorithm = hosAlgCan;
    }

    @Override
    public TriSpan evaluateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        if (h.getEventType() == EventType.Driving && !h.isPersonal()) {
            // The day boundary is taken from the calculator's daily record at the instant, while
            // the limit below is read from the passed-in daily.
            DateTime beginOfDay = this.algorithm.getDailyAt(instant).getStartTime();
            Duration sumDrivingWithin;
            // Exactly at the start of a day, measure the whole previous day
            if (Objects.equals(beginOfDay, instant)) {
                // minusDays(1) keeps the local time of day, so across a daylight-saving change
                // this window is 23 or 25 hours long.
                sumDrivingWithin = this.algorithm.sumDrivingWithin(beginOfDay.minusDays(1), beginOfDay);
            } else {
                // For a day starting at 00:00 and an instant of 09:15, driving is summed from
                // 00:00 to 09:15.
                sumDrivingWithin = this.algorithm.sumDrivingWithin(beginOfDay, instant);
            }
            // The limit is the day's Canada shift limit and the used time is the summed driving;
            // the TriSpan's left value is what evaluateMessage reports as time remaining.
            return new TriSpan(daily.getDriveLimits(Country.Canada).getShiftLimit(daily), sumDrivingWithin);
        }
        // Events other than non-personal driving get the formatter's maximum duration as limit
        // with zero used, so they never trigger this rule.
        Duration duration = DateFormatter.INSTANCE.getMaxDuration();
        Duration duration2 = Duration.ZERO;
        return new TriSpan(duration, duration2);
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_DAILY_DRIVE_HOURS;
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        // Warning text is only the limit's whole-hour count, so a 13-hour limit gives "13".
        return String.valueOf(daily.getDriveLimits(Country.Canada).getShiftLimit(daily).getStandardHours());
    }

    @Override
    public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        // Evaluates again rather than using timeWhenViolationWillOccur, so the hour figure comes
        // from the span's limit, the same shift limit the other messages read.
        TriSpan span = evaluateSpan(h, instant, daily);
        String format = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        Locale locale = Locale.US;
        String format2 = String.format(locale, "Can Section 12(1). In %s you will exceed your daily driving limit of %d hours", Arrays.copyOf(new Object[]{format, span.getLimit().getStandardHours()}, 2));
        return format2;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // getStandardHours truncates, so a limit with a part hour is reported by its whole hours
        // only.
        Duration dailyDriveLimit = daily.getDriveLimits(Country.Canada).getShiftLimit(daily);
        Locale locale = Locale.US;
        String format = String.format(locale, "Can Section 12(1). You have exceeded your daily driving time of %d hours", Arrays.copyOf(new Object[]{dailyDriveLimit.getStandardHours()}, 1));
        return format;
    }

    @Override
    public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        return "Can Section 12(1). " + daily.getDriveLimits(Country.Canada).getShiftLimit(daily).getStandardHours() + " Daily Driving Hour Violation at " + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override
    public String getDescription() {
        return "Can Section 12(1). Daily Driving Hours";
    }
}
