package com.solnonia.geospatial

import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.State
import org.joda.time.DateTime

/**
 * A reverse-geocoded position: the address found for latitude/longitude at timestamp. When no
 * address is found, city is empty and address holds the "x mi NE City" description.
 */
data class EquipmentEvent(
    val city: String,
    val country: Country?,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val state: State?,
    val timestamp: DateTime
) {
    /** The location text written on duty-status records. */
    val location: String
        get() = address
}
