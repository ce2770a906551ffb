/*
 * Gives Kotlin callers an object-scoped name for AppUtils' odometer conversion, which does the
 * work.
 */
package com.solnonia.vtlib.util

import com.solnonia.hos.model.impl.OdometerUnits

/** Distance conversions, as kept in AppUtils. */
object DistanceUtils {
    fun convertOdometer(distance: Double, currentUnit: OdometerUnits, newUnit: OdometerUnits): Double =
        AppUtils.convertOdometer(distance, currentUnit, newUnit)
}
