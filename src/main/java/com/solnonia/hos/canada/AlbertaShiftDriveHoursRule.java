/*
 * Gives the Alberta shift driving-hours rule its own rule type and Alberta wording, while the span
 * itself comes from the inherited ShiftDriveHoursRule evaluation. Warning text is built from that
 * evaluated span. Violation and status text instead read their hour figure from the daily record's
 * Canada drive limits.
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

public final class AlbertaShiftDriveHoursRule extends ShiftDriveHoursRule {
    public AlbertaShiftDriveHoursRule(CanadaHosCalculator hosAlgCan) {
        super(hosAlgCan);
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.ALBERTA_SHIFT_DRIVE_HOURS;
    }

    @Override
    public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        // Uses the inherited evaluateSpan, and the time left is rounded to the nearest minute
        // before formatting, so 89 min 40 s left is shown as 90 minutes.
        TriSpan span = evaluateSpan(h, instant, daily);
        String format = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        Locale locale = Locale.US;
        String format2 = String.format(locale, "Alberta 6(1) ShiftDriveHours. In %s you will exceed your shift driving limit of %d hours", Arrays.copyOf(new Object[]{format, span.getLimit().getStandardHours()}, 2));
        return format2;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // The figure comes from getRemainingLimit on the day's Canada limits, not from the span.
        // getStandardHours drops any part hour, so 13h45m prints as 13.
        Duration shiftDriveLimit = daily.getDriveLimits(Country.Canada).getRemainingLimit(daily);
        Locale locale = Locale.US;
        String format = String.format(locale, "Alberta 6(1) ShiftDriveHours. You have exceeded your shift driving time of %d hours", Arrays.copyOf(new Object[]{shiftDriveLimit.getStandardHours()}, 1));
        return format;
    }

    @Override
    public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // Built from the same remaining-limit call as the violation message, so both show the same
        // hour count.
        return "Alberta 6(1) ShiftDriveHours. " + daily.getDriveLimits(Country.Canada).getRemainingLimit(daily).getStandardHours() + " Shift Driving Hour Violation at " + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override
    public String getDescription() {
        return "Alberta 6(1) ShiftDriveHours. Driving Hours In Shift";
    }
}
