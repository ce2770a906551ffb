/*
 * Supplies the compliance clock for a Canadian cycle on-duty limit that resets only after 24
 * consecutive off-duty hours. evaluateSpan decides whether the rule is active and builds a TriSpan
 * from the Canada drive limits and the calculator's last reset time. evaluateMessage and
 * getViolationMessage call evaluateSpan again and format its durations, while getStatusMessage
 * reads the limit straight from the daily record. The only state is the calculator passed in at
 * construction, so results depend on what that calculator holds when a method runs.
 */
package com.solnonia.hos.canada;

import com.solnonia.hos.algorithm.CanadaHosCalculator;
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

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/** Compliance clock rule for the Canada cycle 2 limit of on-duty hours without 24 consecutive off-duty hours */
public final class CanadaCycle2OffDutyRule implements IDrivingRule {
    /**
     * Shared calculator queried for the time since the last qualifying reset; it is set once in
     * the constructor and never replaced.
     */
    private final CanadaHosCalculator hosAlgorithm;

    public CanadaCycle2OffDutyRule(CanadaHosCalculator hosAlgCan) {
        this.hosAlgorithm = hosAlgCan;
    }

    @Override
    @NotNull
    public TriSpan evaluateSpan(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily) {
        HosExemptions exemptions = new HosExemptions(daily, Country.Canada);
        // All four conditions must hold: the 120-hour cycle flag is set, the current event is
        // Driving, there is no oil well service permit (the permit case is the one
        // CanadaOilWellServiceRule handles) and the driving is not excluded. If any one fails, the
        // inactive span below is returned.
        if (exemptions.isCanadaOneTwentyHourCycle()
                && h.getEventType() == EventType.Driving
                && !exemptions.hasCanOilWellServicePermit()
                && !h.isExcludedDriving()) {
            // The calculator's result for this instant becomes the second TriSpan argument, next
            // to the daily minimum-rest limit.
            Duration resetDuration = hosAlgorithm.findLastResetTime(instant);
            Duration limit = daily.getDriveLimits(Country.Canada).getMinRestLimit();
            return new TriSpan(limit, resetDuration);
        } else {
            // Inactive case: the formatter's maximum duration paired with zero, the same pair the
            // USA rules return when they do not apply.
            Duration maxDuration = DateFormatter.INSTANCE.getMaxDuration();
            Duration zero = Duration.ZERO;
            return new TriSpan(maxDuration, zero);
        }
    }

    @Override
    @NotNull
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_CYCLE2_24OFF_DUTY_HOURS;
    }

    @Override
    @NotNull
    public String evaluateMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime timeWhenViolationWillOccur) {
        TriSpan span = evaluateSpan(h, instant, daily);
        // Formats the span's left duration after passing it through roundDurationToNearestMinute,
        // so the text shows hours and minutes only.
        String time = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        Locale locale = Locale.US;
        String format = "Can Section 27(b),52(5). In %s you will exceed your maximum of %d on-duty hours without taking 24 consecutive hours off-duty";
        // getStandardHours truncates to whole hours, so a limit of 119 h 59 min would print as
        // 119.
        Object[] args = new Object[]{time, span.getLimit().getStandardHours()};
        // Arrays.copyOf hands String.format a copy holding the same values, so the output matches
        // passing args directly.
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override @NotNull
    public String getViolationMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
        Duration limit = evaluateSpan(h, instant, daily).getLimit();
        Locale locale = Locale.US;
        String format = "Can Section 27(b),52(b). No driving after %d hours on-duty at any time in the cycle without taking 24 consecutive hours off-duty";
        Object[] args = new Object[]{limit.getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override @NotNull
    public String getStatusMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
        // Reads the limit from the daily record instead of from evaluateSpan, so the status text
        // shows this limit even when the activation conditions in evaluateSpan do not hold.
        Duration maxCycleTime = daily.getDriveLimits(Country.Canada).getMinRestLimit();
        String format = "Can Section 27(b),52(b).  No driving after %d hours on-duty at any time in the cycle without taking 24 consecutive hours off-duty at %s";
        Object[] args = new Object[]{maxCycleTime.getStandardHours(), DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred)};
        // No Locale is given here, so the %d value follows the JVM default locale, unlike the
        // other messages in this class, which pin Locale.US.
        String message = String.format(format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override @NotNull
    public String getDescription() {
        return "Can Section 27(b),52(b). OnDuty Hours In Cycle without 24 OffDuty hours";
    }

    @Override @NotNull
    public String getWarningMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily) {
        // Returns a fixed string whatever the arguments are.
        return "24";
    }
}
