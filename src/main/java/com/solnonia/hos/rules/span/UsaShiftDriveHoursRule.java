/*
 * Supplies the compliance clock for USA shift hours. evaluateSpan returns the calculator's
 * getOnDutySpan for non-excluded Driving events unless an exemption interval has no time left, and
 * the maximum-duration/zero pair otherwise. The warning, violation and status texts first pass the
 * daily record through the calculator's asphaltBreakSpan, then read the daily on-duty limit from
 * the result. evaluateMessage instead prints the limit carried by the span, so the two sources can
 * differ.
 */
package com.solnonia.hos.rules.span;

import com.solnonia.hos.algorithm.UsaHosCalculator;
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

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/** Evaluates the shift driving hours. */
public final class UsaShiftDriveHoursRule implements IDrivingRule {

    /**
     * Calculator used both for the active span and for adjusting the daily record; set once in the
     * constructor.
     */
    private final UsaHosCalculator hosAlgorithm;

    public UsaShiftDriveHoursRule(UsaHosCalculator hosAlgUsa) {
        this.hosAlgorithm = hosAlgUsa;
    }

    @NotNull @Override
    public TriSpan evaluateSpan(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily) {
        if (h.getEventType() == EventType.Driving && !h.isExcludedDriving()) {
            // Same exemption check as the cycle rule: zero duration left to the end timestamp
            // yields the inactive pair, while a null or any non-zero duration reaches
            // getOnDutySpan.
            return h.hasExemptionIntervals()
                    && Objects.equals(h.getDurationUntil(h.getEndTimestamp()), Duration.ZERO) ?
                    new TriSpan(DateFormatter.INSTANCE.getMaxDuration(), Duration.ZERO)
                    : hosAlgorithm.getOnDutySpan(instant, daily);

        } else {
            // Non-driving or excluded events leave the clock inactive without calling the
            // calculator.
            Duration maxDuration = DateFormatter.INSTANCE.getMaxDuration();
            Duration zero = Duration.ZERO;
            return new TriSpan(maxDuration, zero);
        }
    }

    @NotNull @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.SHIFT_DRIVE_HOURS;
    }

    @Override @NotNull
    public String getWarningMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily) {
        // The parameter is reassigned to the adjusted record, so the next line takes both the
        // limits object and its argument from the adjusted daily, never the original.
        daily = hosAlgorithm.asphaltBreakSpan(instant, daily);
        // getDailyOnDutyLimit is given the adjusted daily record itself; the result is truncated
        // to whole hours, so 13 h 30 min gives "13".
        Duration maxShiftTime = daily.getDriveLimits(Country.USA).getDailyOnDutyLimit(daily);
        return String.valueOf(maxShiftTime.getStandardHours());
    }

    @Override
    @NotNull
    public String evaluateMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime timeWhenViolationWillOccur) {
        TriSpan span = evaluateSpan(h, instant, daily);
        String time = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        Locale locale = Locale.US;
        String format = "In %s you will exceed your shift driving limit of %d hours";
        // The hour figure is the span's limit truncated to whole hours, not the
        // asphaltBreakSpan-adjusted limit used by the other messages.
        Object[] args = new Object[]{time, span.getLimit().getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override @NotNull
    public String getViolationMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
        // Adjusts the record the same way as getWarningMessage, keeping the violation figure in
        // step with the warning.
        IDriverDaily shiftDdt = hosAlgorithm.asphaltBreakSpan(instant, daily);
        Duration maxDuration = shiftDdt.getDriveLimits(Country.USA).getDailyOnDutyLimit(shiftDdt);
        Locale locale = Locale.US;
        String format = "You have exceeded your shift driving time of %d hours";
        Object[] args = new Object[]{maxDuration.getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override @NotNull
    public String getStatusMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
        IDriverDaily shiftDdt = hosAlgorithm.asphaltBreakSpan(instant, daily);
        Duration maxDuration = shiftDdt.getDriveLimits(Country.USA).getDailyOnDutyLimit(shiftDdt);
        // Concatenated, so no format locale applies; the limit is truncated to whole hours before
        // the text is appended.
        return String.valueOf(maxDuration.getStandardHours()) + " Shift Driving Hour Violation at "
                + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override @NotNull
    public String getDescription() {
        return "Driving Hours In Shift";
    }
}
