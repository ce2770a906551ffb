/*
 * Driver remark event whose location and time are optional, defaulting to an empty location and
 * the current moment.
 */
package com.solnonia.vtlib.event

import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import org.joda.time.DateTime

/**
 * A remark entered by the driver. Without a location of its own the record keeps the location
 * resolved from GPS when it is built.
 */
open class LocatedNoteEvent @JvmOverloads constructor(
    userSession: IUserSession,
    vbusData: VbusData,
    note: String,
    location: String? = "",
    eventTime: DateTime = DateTime.now()
) : BaseEvent(userSession, vbusData, note, location, eventTime) {

    /**
     * Lets callers give a time without a location. It passes an empty location, which matches the
     * default.
     */
    constructor(userSession: IUserSession, vbusData: VbusData, note: String, eventTime: DateTime) :
            this(userSession, vbusData, note, "", eventTime)
}
