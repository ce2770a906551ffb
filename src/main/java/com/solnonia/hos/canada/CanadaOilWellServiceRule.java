/*
 * Supplies the compliance clock for Canadian oil well service drivers: a 24-day limit tracked
 * against the duration returned by the calculator's recalculateFrom. evaluateSpan chooses between
 * an active span built from the calculator and a fallback built from the daily Canada limits.
 * evaluateMessage recomputes that span for its countdown, while the status, description, warning
 * and violation texts are fixed strings that never consult the span.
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

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/** Compliance clock rule for Canada oil well service: at most 24 days without 3 off-duty periods of 24 hours each */
public final class CanadaOilWellServiceRule implements IDrivingRule {
    /**
     * Calculator whose recalculateFrom result supplies the accumulated time; set once in the
     * constructor.
     */
    private final CanadaHosCalculator hosAlgorithm;

    public CanadaOilWellServiceRule(CanadaHosCalculator hosAlgCan) {
        this.hosAlgorithm = hosAlgCan;
    }

    @Override
    @NotNull
    public TriSpan evaluateSpan(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily) {
        HosExemptions exemptions = new HosExemptions(daily, Country.Canada);
        // Active only for drivers holding the oil well service permit, on a Driving event that is
        // not excluded. This mirrors the permit check that switches CanadaCycle2OffDutyRule off.
        if (exemptions.hasCanOilWellServicePermit()
                && h.getEventType() == EventType.Driving
                && !h.isExcludedDriving()) {

            Duration accumulatedTime = hosAlgorithm.recalculateFrom(instant);
            // 24 standard days is 576 hours; standardDays counts fixed 24-hour days and ignores
            // daylight-saving shifts.
            Duration limit = Duration.standardDays(24);
            return new TriSpan(limit, accumulatedTime);
        } else {
            // This fallback is not the maximum-duration pair the other rules use. It pairs the
            // daily Canada break limit with zero accumulated time, so the inactive span's limit
            // depends on the driver's limits.
            Duration limit = daily.getDriveLimits(Country.Canada).getBreakLimit();
            Duration accumulated = Duration.ZERO;
            return new TriSpan(limit, accumulated);
        }
    }

    @Override
    @NotNull
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_OIL_WELL_SERVICE;
    }

    @Override
    @NotNull
    public String evaluateMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime timeWhenViolationWillOccur) {
        TriSpan span = evaluateSpan(h, instant, daily);
        // The countdown shown is the span's left duration, passed through
        // roundDurationToNearestMinute and formatted as hours and minutes.
        String time = DateFormatter.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));
        String format = "Can Section 63. In %s you will exceed your maximum of 24 days without 3 off-duty periods of 24 hours each";
        Object[] args = new Object[]{time};
        // Only a string argument is formatted, so leaving out a Locale does not change any digits.
        String message = String.format(format, Arrays.copyOf(args, args.length));
        return message;
    }

    @Override @NotNull
    public String getStatusMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
        // The timestamp is the only variable part; the history, instant and daily arguments are
        // ignored.
        return "Can Section 63. 24 Days without 3 off-duty periods of 24 hours each at " + DateFormatter.INSTANCE.formatShortDateTime(whenViolationOccurred);
    }

    @Override @NotNull
    public String getDescription() {
        return "Can Section 63. 24 Days without 3 off-duty periods of 24 hours each";
    }

    @Override @NotNull
    public String getWarningMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily) {
        // Fixed warning text, independent of the arguments.
        return "3";
    }

    @Override @NotNull
    public String getViolationMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
            @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
        return "Can Section 63. You have exceeded your maximum of 24 days without 3 off-duty periods of 24 hours each";
    }
}
