/*
 * Formats Joda DateTimes into the strings sent to the server: a date-only form, and ISO 8601 with
 * milliseconds. Both use formatters held in DateTimeParser.
 */
package com.solnonia.vtlib.util;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

/** The UTC forms in which dates go to the server. */
public final class DateParser {
    /** ISO 8601 in UTC with milliseconds, e.g. 2020-01-02T03:04:05.678Z. */
    public static final DateTimeFormatter iso8601F = DateTimeParser.ISO_DATE_TIME_MILLIS_LITERAL_Z;

    private DateParser() {
    }

    /** The UTC calendar date, e.g. 2020-01-02. */
    public static String utcDateOnlyFormat(DateTime dateTime) {
        return DateTimeParser.DATE_ONLY.print(dateTime);
    }

    public static String format(DateTime dateTime) {
        return iso8601F.print(dateTime);
    }
}
