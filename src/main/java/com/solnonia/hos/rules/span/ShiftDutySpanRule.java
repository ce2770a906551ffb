/*
 * Driving rule for the shift duty span, reported as SHIFT_ELAPSED_HOURS. For counted driving
 * records the remaining span comes from the injected UsaHosCalculator, and every other record gets
 * an unlimited span. The warning, violation and status texts take their hour figure from the daily
 * returned by the calculator's asphaltBreakSpan, read as that daily's USA rest limit in whole
 * hours. Only evaluateMessage reuses evaluateSpan, so its limit can differ from the one the other
 * texts show.
 */
package com.solnonia.hos.rules.span;

import kotlin.jvm.internal.Intrinsics;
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

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class ShiftDutySpanRule implements IDrivingRule {
    /**
     * Shared calculator that supplies both the off-duty span and the adjusted daily used for
     * message limits.
     */
    private final UsaHosCalculator hosAlg;

    public ShiftDutySpanRule(UsaHosCalculator hosAlgUsa) {
        Intrinsics.checkParameterIsNotNull(hosAlgUsa, "hosAlgUsa");
        this.hosAlg = hosAlgUsa;
    }

    @Override
    public TriSpan evaluateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");

        TriSpan span;

        // Excluded driving takes the same unlimited branch as records that are not driving.
        if (h.getEventType() == EventType.Driving && !h.isExcludedDriving()) {
            // A driving record with exemption intervals whose duration until its end timestamp
            // equals zero also gets an unlimited span; the test uses Duration equality, so any
            // nonzero remainder, even one millisecond, goes to the calculator instead.
            if (h.hasExemptionIntervals() && Intrinsics.areEqual(h.getDurationUntil(h.getEndTimestamp()), Duration.ZERO)) {
                Duration maxDuration = DateFormatter.INSTANCE.getMaxDuration();
                Intrinsics.checkExpressionValueIsNotNull(maxDuration, "JodaUtil.MAX_DURATION");
                Duration zero = Duration.ZERO;
                Intrinsics.checkExpressionValueIsNotNull(zero, "Duration.ZERO");
                return new TriSpan(maxDuration, zero);
            } else {
                span = this.hosAlg.getOffDutySpan(instant, daily);
            }
        } else {
            // Not driving: the span is unlimited
            Duration maxDuration = DateFormatter.INSTANCE.getMaxDuration();
            Intrinsics.checkExpressionValueIsNotNull(maxDuration, "JodaUtil.MAX_DURATION");
            Duration zero = Duration.ZERO;
            Intrinsics.checkExpressionValueIsNotNull(zero, "Duration.ZERO");
            span = new TriSpan(maxDuration, zero);
        }

        return span;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.SHIFT_ELAPSED_HOURS;
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        IDriverDaily spanDaily = this.hosAlg.asphaltBreakSpan(instant, daily);
        // Returns only the hour count as text; getStandardHours truncates, so a 14h 30m limit
        // yields "14".
        String warningMsg = String.valueOf(spanDaily.getDriveLimits(Country.USA).getRestLimit(spanDaily).getStandardHours());
        return warningMsg;
    }

    @Override
    public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(timeWhenViolationWillOccur, "timeWhenViolationWillOccur");
        TriSpan span = this.evaluateSpan(h, instant, daily);
        // The time left is the span's left part rounded to the nearest minute, e.g. 1h 29m 40s
        // becomes 1h 30m before formatting. The limit shown is the span's own limit in whole
        // hours, which is zero for the unlimited branches.
        String spanInHoursAndMinutes = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        // Locale.US keeps the number formatting the same whatever the device locale is.
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        String format = "In %s you will exceed your shift duty span limit of %d hours";
        Object[] args = new Object[]{spanInHoursAndMinutes, span.getLimit().getStandardHours()};
        String msg = String.format(locale, format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(msg, "java.lang.String.format(locale, format, *args)");
        return msg;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        IDriverDaily spanDaily = this.hosAlg.asphaltBreakSpan(instant, daily);
        // Unlike evaluateMessage, the limit here comes from the adjusted daily's USA rest limit
        // and not from the span.
        Duration onDutyTime = spanDaily.getDriveLimits(Country.USA).getRestLimit(spanDaily);
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        String format = "You have exceeded your shift duty span limit of %d hours";
        Object[] args = new Object[]{onDutyTime.getStandardHours()};
        String msg = String.format(locale, format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(msg, "java.lang.String.format(locale, format, *args)");
        return msg;
    }

    @Override
    public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        IDriverDaily spanDaily = this.hosAlg.asphaltBreakSpan(instant, daily);
        String hours = String.valueOf(spanDaily.getDriveLimits(Country.USA).getRestLimit(spanDaily).getStandardHours());
        // Gives, e.g., "14 Shift Duty Span Hour Violation at " followed by the short date-time of
        // the violation.
        String statusMsg = hours + " Shift Duty Span Hour Violation at " + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
        return statusMsg;
    }

    @Override
    public String getDescription() {
        return "Duty Span Hours In Shift";
    }
}
