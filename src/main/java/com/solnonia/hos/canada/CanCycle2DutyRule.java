/*
 * Canadian Section 27(a) rule for the 120-hour, 14-day cycle. When the exemptions select that
 * cycle and the driver is driving with no oil-well permit and no excluded driving, the span comes
 * from the shared calculator's getDrivingSpan. In every other case usage is zero against the daily
 * break limit. Only evaluateMessage re-evaluates the span; the other messages are fixed text, and
 * the status line appends whenViolationOccurred.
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

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CanCycle2DutyRule implements IDrivingRule {
    private final CanadaHosCalculator hosAlgorithm;

    public CanCycle2DutyRule(CanadaHosCalculator hosAlgCan) {
        hosAlgorithm = hosAlgCan;
    }

    @Override
    public TriSpan evaluateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        HosExemptions exemptions = new HosExemptions(daily, Country.Canada);
        TriSpan span;
        Duration limit;
        Duration used;
        // All four conditions must hold before the calculator is consulted. Its span is returned
        // unchanged, so the calculator's limit, not the 120 hours quoted in the messages, governs
        // usage.
        if (exemptions.isCanadaOneTwentyHourCycle() && h.getEventType() == EventType.Driving && !exemptions.hasCanOilWellServicePermit() && !h.isExcludedDriving()) {
            span = hosAlgorithm.getDrivingSpan(instant, daily);
            return span;
        }
        // The fallback limit is the daily break limit with zero used, the same shape as the
        // seven-day rule's fallback.
        limit = daily.getDriveLimits(Country.Canada).getBreakLimit();
        used = Duration.ZERO;
        span = new TriSpan(limit, used);
        return span;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_CYCLE2_DUTY_HOURS;
    }

    @Override
    public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        TriSpan span = evaluateSpan(h, instant, daily);

        // The remaining time is rounded to the nearest minute before formatting; the 120-hour
        // figure is literal text, not read from span.getLimit.
        String formattedTime = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        String format = "Can Section 27(a). In %s you will exceed your maximum of 120 on-duty hours in 14 days";
        Object[] args = new Object[]{formattedTime};
        // No Locale argument is given, so the default locale applies.
        String message = String.format(format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override
    public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        return "Can Section 27(a). No driving after 120 on-duty hours in 14 days at " + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override
    public String getDescription() {
        return "Can Section 27(a). Duty Hours In Cycle";
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        // The warning returns the fixed cycle hour count, regardless of daily.
        return "120";
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        return "Can Section 27(a). You have exceeded your maximum of 120 on-duty hours in 14 days";
    }
}
