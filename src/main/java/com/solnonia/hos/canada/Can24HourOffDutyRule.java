/*
 * Canadian rule that requires 24 consecutive hours off duty within each 14-day span. It reports a
 * TriSpan with a fixed 14-day limit, and while the driver is driving it takes the usage from the
 * shared CanadaHosCalculator's breakSpan. evaluateMessage rebuilds that span to phrase the
 * remaining time. The other message methods return fixed text, and the status text adds the
 * formatted violation time.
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

public final class Can24HourOffDutyRule implements IDrivingRule {
    /**
     * Shared Canada calculator passed in by the constructor; only evaluateSpan queries it.
     */
    private final CanadaHosCalculator hosAlgorithm;

    public Can24HourOffDutyRule(CanadaHosCalculator hosAlgCan) {
        hosAlgorithm = hosAlgCan;
    }

    @Override
    public TriSpan evaluateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        HosExemptions exemptions = new HosExemptions(daily, Country.Canada);
        TriSpan span;
        Duration used;
        // An event other than driving, an oil-well-service permit or driving flagged as excluded
        // each yields zero usage against the 14-day limit.
        if (h.getEventType() != EventType.Driving || exemptions.hasCanOilWellServicePermit() || h.isExcludedDriving()) {
            Duration limit = Duration.standardDays(14L);
            used = Duration.ZERO;
            span = new TriSpan(limit, used);
            return span;
        }
        // breakSpan supplies the duration counted toward the limit at this instant; the limit is
        // the same 14 days as in the exempt branch, so only the usage differs.
        used = hosAlgorithm.breakSpan(instant);
        Duration limit = Duration.standardDays(14L);
        span = new TriSpan(limit, used);
        return span;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_24MAN_OFF_DUTY_HOURS;
    }

    @Override
    public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        TriSpan span = evaluateSpan(h, instant, daily);

        // The span is re-evaluated at instant and its getLeft is rounded to the nearest minute
        // before hours-and-minutes formatting; timeWhenViolationWillOccur is not consulted.
        String formattedTime = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        String format = "Can Section 25. In %s you must take 24 hours off-duty since you have worked 14 consecutive days";
        Object[] args = new Object[]{formattedTime};
        // No Locale is passed, so the default locale formats the text.
        String message = String.format(format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override
    public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        return "CAN 24 consecutive hours off-duty Required every 14 days. Rule 25(b) at " + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override
    public String getDescription() {
        return "Can Section 25. 24 Consecutive Hours Off Duty every 14 days";
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        // The warning text is the fixed hour count of the required break, not a value read from
        // daily.
        return "24";
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        return "Can Section 25. You have not taken the required 24 hours off-duty every 14 consecutive work days";
    }
}
