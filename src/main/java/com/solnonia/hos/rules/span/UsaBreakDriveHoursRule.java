/*
 * Supplies the compliance clock for the USA limit on driving hours before a 30-minute break.
 * evaluateSpan walks three gates: non-driving or excluded driving, an exemption interval with no
 * remaining duration, and the break-exemption flag. Only the last gate can return a span computed
 * by the calculator; every other path returns the formatter's maximum duration paired with zero.
 * evaluateMessage formats that span, whereas getViolationMessage reads the reserve limit from the
 * daily USA limits, so the two texts can show different hour figures.
 */
package com.solnonia.hos.rules.span;

import com.solnonia.hos.algorithm.UsaHosCalculator;
import com.solnonia.hos.exemptions.HosExemptions;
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

/** This class implements the compliance clock routine that covers the requirement for the 30 minute break. */
public final class UsaBreakDriveHoursRule implements IDrivingRule {
    /**
     * Calculator consulted through getPersonalUseSpan; set once in the constructor.
     */
    private final UsaHosCalculator hosAlgorithm;

    public UsaBreakDriveHoursRule(UsaHosCalculator hosAlgUsa) {
        this.hosAlgorithm = hosAlgUsa;
    }

    @NotNull @Override
    public TriSpan evaluateSpan(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily) {
        // Any event other than Driving, or driving flagged as excluded, leaves the clock inactive.
        if (h.getEventType() != EventType.Driving || h.isExcludedDriving()) {
            Duration maxDuration = DateFormatter.INSTANCE.getMaxDuration();
            Duration zero = Duration.ZERO;
            return new TriSpan(maxDuration, zero);
        } else if (h.hasExemptionIntervals()
                && Objects.equals(h.getDurationUntil(h.getEndTimestamp()), Duration.ZERO)) {
            // Reached when the history has exemption intervals and no time remains until its end
            // timestamp. Because Objects.equals is used, a null duration counts as non-zero and
            // falls through to the next branch.
            Duration maxDuration1 = DateFormatter.INSTANCE.getMaxDuration();
            Duration zero1 = Duration.ZERO;
            return new TriSpan(maxDuration1, zero1);
        } else {
            TriSpan span;
            // The calculator span is used only when isExemptFromBreakRequirement returns true;
            // otherwise the inactive pair is built below.
            if (new HosExemptions(daily, Country.USA).isExemptFromBreakRequirement()) {
                // getPersonalUseSpan receives the same instant and daily record that were passed
                // in.
                span = hosAlgorithm.getPersonalUseSpan(instant, daily);
            } else {
                Duration maxDuration2 = DateFormatter.INSTANCE.getMaxDuration();
                Duration zero2 = Duration.ZERO;
                span = new TriSpan(maxDuration2, zero2);
            }

            return span;
        }
    }

    @NotNull @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.BREAK_DRIVE_HOURS;
    }

    @Override
    @NotNull
    public String evaluateMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime timeWhenViolationWillOccur) {
        TriSpan span = evaluateSpan(h, instant, daily);
        // Countdown text from the span's left duration after roundDurationToNearestMinute,
        // formatted as hours and minutes.
        String time = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        Locale locale = Locale.US;
        String format = "In %s you will reach your limit of %d hours before taking a 30 min break";
        // The hour figure is the span's limit truncated by getStandardHours, so 7 h 45 min prints
        // as 7.
        Object[] args = new Object[]{time, span.getLimit().getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override
    @NotNull
    public String getViolationMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
        // Uses the daily USA reserve limit rather than evaluateSpan, so this message does not
        // depend on the event type or the exemptions.
        Duration maxDdt = daily.getDriveLimits(Country.USA).getReserveLimit();
        Locale locale = Locale.US;
        String format = "You have exceeded your limit of %d hours before taking a 30 minute break";
        Object[] args = new Object[]{maxDdt.getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override
    @NotNull
    public String getStatusMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
        return "30 Minute Rest Break Violation at " + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Hours Before 30 Minute Break";
    }

    @Override
    @NotNull
    public String getWarningMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily) {
        // Fixed warning text whatever the arguments are.
        return "30";
    }
}
