/*
 * Computes the Canadian daily duty-hours check. Only while the current event is non-personal
 * driving does it add up on-duty time since the start of the calculator's day for the instant,
 * pairing it with the day's Canada off-duty limit in a TriSpan. Warning, violation and status text
 * show that limit as whole hours, and evaluateMessage re-evaluates to report the time left. Other
 * events get a maximum-duration, zero-used span, so duty is not measured against the limit while
 * the driver is not driving.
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

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CanadaDailyDutyHoursRule implements IDrivingRule {
    private final CanadaHosCalculator algorithm;

    public CanadaDailyDutyHoursRule(CanadaHosCalculator hosAlgCan) {
        this.algorithm = hosAlgCan;
    }

    @Override
    public TriSpan evaluateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        if (h.getEventType() == EventType.Driving && !h.isPersonal()) {
            // Day start comes from the calculator's record for the instant, while the limit is
            // read from the passed-in daily.
            DateTime beginOfDay = this.algorithm.getDailyAt(instant).getStartTime();
            Duration sumOnDutyWithin;
            // Exactly at the start of a day, measure the whole previous day
            if (beginOfDay.isEqual(instant)) {
                // minusDays(1) keeps the local time of day, so across a daylight-saving change the
                // previous-day window is 23 or 25 hours.
                sumOnDutyWithin = this.algorithm.sumOnDutyWithin(beginOfDay.minusDays(1), beginOfDay);
            } else {
                sumOnDutyWithin = this.algorithm.sumOnDutyWithin(beginOfDay, instant);
            }
            // The limit comes from getOffDutyLimit, and every message below reports that same
            // value in whole hours.
            return new TriSpan(daily.getDriveLimits(Country.Canada).getOffDutyLimit(daily), sumOnDutyWithin);
        }
        Duration duration = DateFormatter.INSTANCE.getMaxDuration();
        Duration duration2 = Duration.ZERO;
        return new TriSpan(duration, duration2);
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_DAILY_DUTY_HOURS;
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        // Whole hours only: getStandardHours truncates, so a limit of 14h30m shows as "14".
        return String.valueOf(daily.getDriveLimits(Country.Canada).getOffDutyLimit(daily).getStandardHours());
    }

    @Override
    public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        // Evaluates again, ignoring timeWhenViolationWillOccur; the left value is rounded to the
        // nearest minute before formatting.
        TriSpan span = evaluateSpan(h, instant, daily);
        String format = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        Locale locale = Locale.US;
        String format2 = String.format(locale, "Can Section 12(2). In %s you will exceed your daily duty limit of %d hours", Arrays.copyOf(new Object[]{format, span.getLimit().getStandardHours()}, 2));
        return format2;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Duration dailyDutyLimit = daily.getDriveLimits(Country.Canada).getOffDutyLimit(daily);
        Locale locale = Locale.US;
        String format = String.format(locale, "Can Section 12(2). You have exceeded your daily duty time of %d hours", Arrays.copyOf(new Object[]{dailyDutyLimit.getStandardHours()}, 1));
        return format;
    }

    @Override
    public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // Reuses the off-duty limit read by the violation message, so status and violation show
        // the same hour count.
        return "Can Section 12(2). " + daily.getDriveLimits(Country.Canada).getOffDutyLimit(daily).getStandardHours() + " Daily Duty Hour Violation at " + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override
    public String getDescription() {
        return "Can Section 12(2). Daily Duty Hours";
    }
}
