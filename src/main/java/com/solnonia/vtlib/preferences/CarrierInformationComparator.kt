/*
 * Orders carrier records by carrier name using Kotlin's compareValues, casting both generic
 * arguments to CarrierInformation, so any other element type throws ClassCastException.
 */
package com.solnonia.vtlib.preferences

import com.solnonia.vtlib.model.impl.CarrierInformation
import java.util.Comparator

class CarrierInformationComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val ci1 = o1 as CarrierInformation
        val ci2 = o2 as CarrierInformation

        return compareValues(ci1.carrierName, ci2.carrierName)
    }
}
