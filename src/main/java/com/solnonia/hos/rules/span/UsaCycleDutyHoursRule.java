/*
 * Supplies the compliance clock for the USA cycle on-duty limit over a number of cycle days.
 * evaluateSpan returns the calculator's getDrivingSpan only for non-excluded Driving events
 * outside a spent exemption interval, and the maximum-duration/zero pair otherwise.
 * evaluateMessage combines that span with the cycle day count from the daily USA limits. The
 * warning, violation and status texts all read the daily break limit directly, so they show the
 * same hour figure whatever evaluateSpan decides.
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

/** Evaluates cycle on-duty hours. */
public final class UsaCycleDutyHoursRule implements IDrivingRule {

    /**
     * Calculator supplying the active span via getDrivingSpan; set once in the constructor.
     */
    private final UsaHosCalculator hosAlgorithm;

    public UsaCycleDutyHoursRule(UsaHosCalculator hosAlgUsa) {
        this.hosAlgorithm = hosAlgUsa;
    }

    @Override
    @NotNull
    public TriSpan evaluateSpan(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily) {
        if (h.getEventType() == EventType.Driving && !h.isExcludedDriving()) {
            // An exemption interval with zero duration left until its end timestamp returns the
            // inactive pair before the calculator is called. A null duration fails Objects.equals
            // and reaches the calculator.
            return h.hasExemptionIntervals()
                    && Objects.equals(h.getDurationUntil(h.getEndTimestamp()), Duration.ZERO) ?
                    new TriSpan(DateFormatter.INSTANCE.getMaxDuration(), Duration.ZERO)
                    : hosAlgorithm.getDrivingSpan(instant, daily);
        } else {
            // Non-driving or excluded events never consult the calculator.
            Duration maxDuration = DateFormatter.INSTANCE.getMaxDuration();
            Duration zero = Duration.ZERO;
            return new TriSpan(maxDuration, zero);
        }
    }

    @NotNull @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CYCLE_DUTY_HOURS;
    }

    @Override @NotNull
    public String getWarningMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily) {
        // The warning is the daily break limit in whole hours: a 70-hour limit gives "70", and 69
        // h 30 min gives "69".
        Duration maxShiftTime = daily.getDriveLimits(Country.USA).getBreakLimit();
        return String.valueOf(maxShiftTime.getStandardHours());
    }

    @Override
    @NotNull
    public String evaluateMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime timeWhenViolationWillOccur) {
        TriSpan span = evaluateSpan(h, instant, daily);
        String time = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        // The day count comes from getCycleDays().getDays() on the daily USA limits, not from the
        // span.
        int cycleDays = daily.getDriveLimits(Country.USA).getCycleDays().getDays();
        Locale locale = Locale.US;
        String format = "In %s you will exceed your maximum %d days cycle limit of %d hours";
        // cycleDays is boxed for its %d slot; the hour figure is the span limit truncated to whole
        // hours.
        Object[] args = new Object[]{time, Integer.valueOf(cycleDays), span.getLimit().getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override @NotNull
    public String getViolationMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
        // Same break-limit source as the warning and status texts, so all three report one number.
        Duration maxCycle = daily.getDriveLimits(Country.USA).getBreakLimit();
        Locale locale = Locale.US;
        String format = "You have exceeded your maximum cycle duty time of %d hours";
        Object[] args = new Object[]{maxCycle.getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override @NotNull
    public String getStatusMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
        Duration maxCycle = daily.getDriveLimits(Country.USA).getBreakLimit();
        // Built by concatenation, so no format locale applies; the timestamp text comes from
        // DateFormatter.
        return String.valueOf(maxCycle.getStandardHours()) + " Hour Cycle Violation at "
                + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override @NotNull
    public String getDescription() {
        return "Cycle Duty Hours";
    }
}
