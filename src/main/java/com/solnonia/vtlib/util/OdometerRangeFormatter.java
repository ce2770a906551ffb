/*
 * Formats one VehicleOdometer as rounded start and end readings in a chosen unit; it is the
 * per-segment transform formatRanges passes to joinToString.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.impl.OdometerUnits;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.math.MathKt;

/**
 * The separator goes only between the slip-seating range and the main range, never after the main
 * one, so joined segments do not get a doubled separator.
 */
final class OdometerRangeFormatter extends Lambda<String> implements Function1<OdometerCalculator.VehicleOdometer, String> {
    final String separator;
    final OdometerUnits units;

    OdometerRangeFormatter(OdometerUnits odometerUnits, String separator) {
        super(1);
        this.units = odometerUnits;
        this.separator = separator;
    }

    @Override
    public final String invoke(OdometerCalculator.VehicleOdometer vehicleOdometer) {
        StringBuilder sb = new StringBuilder();
        long startOdometer = MathKt.roundToLong(AppUtils.Companion.convertOdometer(vehicleOdometer.getStartOdometerKm(), OdometerUnits.KILOMETERS, this.units));
        long endOdometer = MathKt.roundToLong(AppUtils.Companion.convertOdometer(vehicleOdometer.getEndOdometerKm(), OdometerUnits.KILOMETERS, this.units));
        Locale locale = Locale.getDefault();
        // Readings are converted from kilometres and rounded first; %,d adds the default locale's
        // grouping, e.g. 1,234 - 1,290.
        String format = String.format(locale, "%,d - %,d", Arrays.copyOf(new Object[]{Long.valueOf(startOdometer), Long.valueOf(endOdometer)}, 2));
        sb.insert(0, format);
        if (vehicleOdometer.isSlipSeating()) {
            long slipSeatingStartOdometer = MathKt.roundToLong(AppUtils.Companion.convertOdometer(vehicleOdometer.getSlipSeatingStartOdometerKm(), OdometerUnits.KILOMETERS, this.units));
            long slipSeatingEndOdometer = MathKt.roundToLong(AppUtils.Companion.convertOdometer(vehicleOdometer.getSlipSeatingEndOdometerKm(), OdometerUnits.KILOMETERS, this.units));
            Locale slipSeatingLocale = Locale.getDefault();
            String slipSeatingFormat = String.format(slipSeatingLocale, "%,d - %,d" + this.separator, Arrays.copyOf(new Object[]{Long.valueOf(slipSeatingStartOdometer), Long.valueOf(slipSeatingEndOdometer)}, 2));
            // Inserting at 0 puts the slip-seating range and separator before the main range, e.g.
            // 1,300 - 1,320, newline-star, then 1,234 - 1,290.
            sb.insert(0, slipSeatingFormat);
        }
        return sb.toString();
    }
}
