/*
 * Re-exports DateFormatter's maximum duration and its hours-minutes and short date-time formatting
 * under the JodaUtil name.
 */
package com.solnonia.vtlib.util

import org.joda.time.DateTime
import org.joda.time.Duration

/** The Joda helpers the HOS rules use, kept in DateFormatter. */
object JodaUtil {
    val MAX_DURATION: Duration = DateFormatter.maxDuration

    fun formatHoursMinutes(duration: Duration): String = DateFormatter.formatHoursMinutes(duration)

    fun formatShortDateTime(dateTime: DateTime): String = DateFormatter.formatShortDateTime(dateTime)
}
