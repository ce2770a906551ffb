/*
 * Canadian Section 26 seven-day cycle rule. When the exemptions select the seven-day cycle and the
 * driver is driving with no oil-well permit and no excluded driving, the span comes straight from
 * the calculator's getDrivingSpan. Otherwise usage is zero against the daily break limit. The
 * message methods re-evaluate that span to report the time left, the limit in whole hours and the
 * moment the limit is reached.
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

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CanCycle1DutyRule implements IDrivingRule {
    private final CanadaHosCalculator hosAlgorithm;

    public CanCycle1DutyRule(CanadaHosCalculator hosAlgCan) {
        hosAlgorithm = hosAlgCan;
    }

    @Override
    public TriSpan evaluateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        HosExemptions exemptions = new HosExemptions(daily, Country.Canada);
        TriSpan span;
        // Any one of these four conditions disables the rule. The fallback still carries the daily
        // break limit, so messages that format span.getLimit show a sensible hour count.
        if (!exemptions.isCanadaSevenDayCycle() || h.getEventType() != EventType.Driving || exemptions.hasCanOilWellServicePermit() || h.isExcludedDriving()) {
            span = new TriSpan(daily.getDriveLimits(Country.Canada).getBreakLimit(), Duration.ZERO);
            return span;
        }
        // The calculator supplies both limit and usage on this path, so the break limit from daily
        // is not applied here.
        span = hosAlgorithm.getDrivingSpan(instant, daily);
        return span;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_CYCLE1_DUTY_HOURS;
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        // getStandardHours drops any partial hour, so a limit of 70 hours 30 minutes would read as
        // 70.
        return String.valueOf(daily.getDriveLimits(Country.Canada).getBreakLimit().getStandardHours());
    }

    @Override
    public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        TriSpan span = evaluateSpan(h, instant, daily);

        String formattedTime = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        String format = "Can Section 26. In %s you will exceed your maximum of %d on-duty hours in 7 days";
        // Locale.US fixes how the %d hour count is rendered, whatever the device locale.
        Locale locale = Locale.US;
        Object[] args = new Object[]{formattedTime, span.getLimit().getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        TriSpan span = evaluateSpan(h, instant, daily);
        DateTime eventStart = h.getEventStartTime();
        // The violation time is instant plus the time left, moved no earlier than the current
        // event's start. E.g. an event starting 08:00, instant 09:00 and 30 minutes left give
        // 09:30. If the time left is -2 hours, the result would be 07:00, so 08:00 is reported.
        DateTime limitReached = instant.plus(span.getLeft());
        DateTime violationTime = DateTimeExtensionsKt.maxDateTime(eventStart, limitReached);
        String format = "Can Section 26. Driving after %d hours on-duty in 7 days at %s";
        Locale locale = Locale.US;
        Object[] args = new Object[]{span.getLimit().getStandardHours(), DateFormatter.INSTANCE.formatShortDateTime(violationTime)};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override
    public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // Unlike getViolationMessage, this does not re-evaluate the span: the limit comes directly
        // from daily and the time from whenViolationOccurred.
        Duration limit = daily.getDriveLimits(Country.Canada).getBreakLimit();
        String format = "Can Section 26. Driving after %d hours on-duty in 7 days at %s";
        Locale locale = Locale.US;
        Object[] args = new Object[]{limit.getStandardHours(), DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred)};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override
    public String getDescription() {
        return "Can Section 26. Cycle Duty Hours";
    }
}
