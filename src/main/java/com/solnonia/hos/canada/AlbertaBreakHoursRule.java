/*
 * Supplies the Alberta 30-minute break rule to the hours-of-service engine. evaluateSpan turns a
 * driver event into a TriSpan of limit and time used, and the message methods format either that
 * span or fixed text for warnings, status and violations. For non-personal driving the span comes
 * straight from the shared CanadaHosCalculator, so the calculator must already hold the driver's
 * history for the instant being asked about. Any other event yields a span that never nears its
 * limit.
 */
package com.solnonia.hos.canada;

import com.solnonia.hos.algorithm.CanadaHosCalculator;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.DateFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class AlbertaBreakHoursRule implements IDrivingRule {
    /**
     * Calculator passed in at construction; the rule keeps no other state and delegates all span
     * work to it.
     */
    private final CanadaHosCalculator algorithm;

    public AlbertaBreakHoursRule(CanadaHosCalculator hosAlgCan) {
        this.algorithm = hosAlgCan;
    }

    @Override
    public TriSpan evaluateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        TriSpan span;
        if (h.getEventType() == EventType.Driving && !h.isPersonal()) {
            // The calculator works out the break span itself, including its limit, which
            // evaluateMessage later reads back for the hour figure.
            span = this.algorithm.recalculateViolations(instant);
        } else {
            // Events other than non-personal driving count nothing here: a limit of the
            // formatter's maximum duration with zero used keeps the rule far from any warning.
            Duration duration = DateFormatter.INSTANCE.getMaxDuration();
            Duration duration2 = Duration.ZERO;
            span = new TriSpan(duration, duration2);
        }
        return span;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.ALBERTA_BREAK_HOURS;
    }

    @Override
    public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        // The message is rebuilt from a fresh evaluation, so it calls the calculator again rather
        // than using timeWhenViolationWillOccur.
        TriSpan span = evaluateSpan(h, instant, daily);
        String format = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        Locale locale = Locale.US;
        // Locale.US fixes digit formatting regardless of device locale, and the same-length copy
        // hands format exactly the two values in order.
        String format2 = String.format(locale, "Alberta 7(1) Time Breaks. In %s you will reach your driving limit of %d hours before taking a 30 min break", Arrays.copyOf(new Object[]{format, span.getLimit().getStandardHours()}, 2));
        return format2;
    }

    @Override
    public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        return "Alberta 7(1) Time Breaks. Alberta 30 Minute Rest Break Violation at " + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override
    public String getDescription() {
        return "Alberta 7(1) Time Breaks. Alberta Driving Hours Without 30 Minute Break";
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        // Returns the break length in minutes as fixed text, not a value taken from the span.
        return "30";
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // The 6-hour figure is fixed text, unlike evaluateMessage, which takes its hour count from
        // the span's limit.
        return "Alberta 7(1) Time Breaks. You have exceeded your driving limit of 6 hours without taking a 30 minute break";
    }
}
