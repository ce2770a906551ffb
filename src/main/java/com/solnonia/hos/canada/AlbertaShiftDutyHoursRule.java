/*
 * Gives the Alberta shift duty-hours rule its own rule type and Alberta wording, while the span
 * itself comes from the inherited ShiftDutyHoursRule evaluation. Warning text uses that evaluated
 * span. Violation and status text read their hour figure from the available limit in the daily
 * record's Canada drive limits.
 */
package com.solnonia.hos.canada;

import com.solnonia.hos.algorithm.CanadaHosCalculator;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.DateFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class AlbertaShiftDutyHoursRule extends ShiftDutyHoursRule {
    public AlbertaShiftDutyHoursRule(CanadaHosCalculator hosAlgCan) {
        super(hosAlgCan);
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.ALBERTA_SHIFT_DUTY_HOURS;
    }

    @Override
    public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        // Relies on the inherited evaluateSpan, and the time left is rounded to the nearest minute
        // before it is formatted.
        TriSpan span = evaluateSpan(h, instant, daily);
        String format = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        Locale locale = Locale.US;
        String format2 = String.format(locale, "Alberta 6(1) ShiftDutyHours. In %s you will exceed your shift duty limit of %d hours", Arrays.copyOf(new Object[]{format, span.getLimit().getStandardHours()}, 2));
        return format2;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // The figure comes from getAvailableLimit, not from the span, and getStandardHours
        // truncates, so an available limit of 15h59m prints as 15.
        Duration shiftDutyLimit = daily.getDriveLimits(Country.Canada).getAvailableLimit(daily);
        Locale locale = Locale.US;
        String format = String.format(locale, "Alberta 6(1) ShiftDutyHours. You have exceeded your shift duty time of %d hours", Arrays.copyOf(new Object[]{shiftDutyLimit.getStandardHours()}, 1));
        return format;
    }

    @Override
    public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // Uses the same available-limit call as the violation message, so both report the same
        // whole-hour count.
        return "Alberta 6(1) ShiftDutyHours. " + daily.getDriveLimits(Country.Canada).getAvailableLimit(daily).getStandardHours() + " Shift Duty Hour Violation at " + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override
    public String getDescription() {
        return "Alberta 6(1) ShiftDutyHours. Duty (Work) Hours In Shift";
    }
}
