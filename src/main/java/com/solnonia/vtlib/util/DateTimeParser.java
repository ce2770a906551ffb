/*
 * Turns date-time text of unknown layout into a Joda DateTime by trying a fixed list of formatters
 * in turn and keeping the first that succeeds, or null when none does. Formatters for layouts that
 * carry no offset are pinned to UTC, while those ending in an offset use withOffsetParsed to keep
 * the offset written in the text. tryParse turns each failed attempt into null, which is what lets
 * parse chain the attempts. The nested DateParser only forwards formatting to a top-level class of
 * the same name.
 */
package com.solnonia.vtlib.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeParser {

    /**
     * Public, like ISO_DATE_TIME_MILLIS_LITERAL_Z, so callers can reuse it. A bare date such as
     * 2021-03-05 parses to midnight UTC of that day.
     */
    public static final DateTimeFormatter DATE_ONLY = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.UTC);
    /**
     * The quoted 'Z' is matched as a literal letter, not read as an offset, so the time is taken
     * as UTC through withZone.
     */
    private static final DateTimeFormatter ISO_DATE_TIME_LITERAL_Z = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(DateTimeZone.UTC);
    public static final DateTimeFormatter ISO_DATE_TIME_MILLIS_LITERAL_Z = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(DateTimeZone.UTC);

    /**
     * withOffsetParsed keeps the offset from the text, so 2021-03-05 10:00:00+0200 stays 10:00 at
     * +02:00 instead of being moved to the default zone.
     */
    private static final DateTimeFormatter SPACED_DATE_TIME_OFFSET = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ").withOffsetParsed();
    private static final DateTimeFormatter SPACED_DATE_TIME_MILLIS_OFFSET = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSSZ").withOffsetParsed();
    private static final DateTimeFormatter DATE_OFFSET = DateTimeFormat.forPattern("yyyy-MM-ddZ").withOffsetParsed();

    /**
     * Layouts without an offset read the wall time as UTC.
     */
    private static final DateTimeFormatter SPACED_DATE_TIME = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter SPACED_DATE_TIME_MILLIS = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(DateTimeZone.UTC);

    /**
     * hh is a 12-hour clock and aa the half-day marker, so 03/05/2021 01:05:00 PM becomes 13:05
     * UTC on 5 March.
     */
    private static final DateTimeFormatter US_12_HOUR_DATE_TIME = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss aa").withZone(DateTimeZone.UTC);

    /**
     * No locale is set on this formatter, so the day and month names are matched in the JVM
     * default locale.
     */
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZone(DateTimeZone.UTC);

    private static final DateTimeFormatter ISO_DATE_TIME = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter ISO_DATE_TIME_MILLIS = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter ISO_DATE_TIME_OFFSET = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").withOffsetParsed();
    private static final DateTimeFormatter ISO_DATE_TIME_MILLIS_OFFSET = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withOffsetParsed();

    /**
     * The date part has no separators, so 20210305 10:00:00 is 5 March 2021.
     */
    private static final DateTimeFormatter COMPACT_DATE_TIME = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter COMPACT_DATE_TIME_MILLIS = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter COMPACT_DATE_TIME_OFFSET = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ssZ").withOffsetParsed();
    private static final DateTimeFormatter COMPACT_DATE_TIME_MILLIS_OFFSET = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss.SSSZ").withOffsetParsed();

    /**
     * Day comes first here, so 05-03-2021 is 5 March, while the slash layouts below read month
     * first.
     */
    private static final DateTimeFormatter DASHED_DAY_FIRST_DATE_TIME = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter DASHED_DAY_FIRST_DATE_TIME_MILLIS = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter DASHED_DAY_FIRST_DATE_TIME_OFFSET = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ssZ").withOffsetParsed();
    private static final DateTimeFormatter DASHED_DAY_FIRST_DATE_TIME_MILLIS_OFFSET = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss.SSSZ").withOffsetParsed();

    private static final DateTimeFormatter SLASH_DATE_TIME = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter SLASH_DATE_TIME_MILLIS = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter SLASH_DATE_TIME_OFFSET = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ssZ").withOffsetParsed();
    private static final DateTimeFormatter SLASH_DATE_TIME_MILLIS_OFFSET = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss.SSSZ").withOffsetParsed();

    /**
     * Day-first dotted date joined to the time by a literal T.
     */
    private static final DateTimeFormatter DOT_DATE_TIME = DateTimeFormat.forPattern("dd.MM.yyyy'T'HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter DOT_DATE_TIME_OFFSET = DateTimeFormat.forPattern("dd.MM.yyyy'T'HH:mm:ssZ").withOffsetParsed();


    /**
     * Makes up to 28 attempts in the order written and returns the first non-null result.
     * parseDateTime rejects any text left over after the pattern, so each formatter accepts only
     * strings of its full shape. Text matching none of them costs one caught exception per attempt
     * and returns null, so callers must check for null.
     */
    public static DateTime parse(String dateTimeString) {
        DateTime date = tryParse(dateTimeString, ISO_DATE_TIME_MILLIS_OFFSET);
        if (date == null) date = tryParse(dateTimeString, SPACED_DATE_TIME_OFFSET);
        if (date == null) date = tryParse(dateTimeString, SPACED_DATE_TIME_MILLIS_OFFSET);
        if (date == null) date = tryParse(dateTimeString, DATE_OFFSET);
        if (date == null) date = tryParse(dateTimeString, SPACED_DATE_TIME);
        if (date == null) date = tryParse(dateTimeString, SPACED_DATE_TIME_MILLIS);
        if (date == null) date = tryParse(dateTimeString, DATE_ONLY);
        if (date == null) date = tryParse(dateTimeString, US_12_HOUR_DATE_TIME);
        if (date == null) date = tryParse(dateTimeString, HTTP_DATE);
        if (date == null) date = tryParse(dateTimeString, ISO_DATE_TIME);
        if (date == null) date = tryParse(dateTimeString, ISO_DATE_TIME_MILLIS);
        if (date == null) date = tryParse(dateTimeString, ISO_DATE_TIME_OFFSET);
        if (date == null) date = tryParse(dateTimeString, ISO_DATE_TIME_LITERAL_Z);
        if (date == null) date = tryParse(dateTimeString, ISO_DATE_TIME_MILLIS_LITERAL_Z);
        if (date == null) date = tryParse(dateTimeString, COMPACT_DATE_TIME);
        if (date == null) date = tryParse(dateTimeString, COMPACT_DATE_TIME_MILLIS);
        if (date == null) date = tryParse(dateTimeString, COMPACT_DATE_TIME_OFFSET);
        if (date == null) date = tryParse(dateTimeString, COMPACT_DATE_TIME_MILLIS_OFFSET);
        if (date == null) date = tryParse(dateTimeString, DASHED_DAY_FIRST_DATE_TIME);
        if (date == null) date = tryParse(dateTimeString, DASHED_DAY_FIRST_DATE_TIME_MILLIS);
        if (date == null) date = tryParse(dateTimeString, DASHED_DAY_FIRST_DATE_TIME_OFFSET);
        if (date == null) date = tryParse(dateTimeString, DASHED_DAY_FIRST_DATE_TIME_MILLIS_OFFSET);
        if (date == null) date = tryParse(dateTimeString, SLASH_DATE_TIME);
        if (date == null) date = tryParse(dateTimeString, SLASH_DATE_TIME_MILLIS);
        if (date == null) date = tryParse(dateTimeString, SLASH_DATE_TIME_OFFSET);
        if (date == null) date = tryParse(dateTimeString, SLASH_DATE_TIME_MILLIS_OFFSET);
        if (date == null) date = tryParse(dateTimeString, DOT_DATE_TIME);
        if (date == null) date = tryParse(dateTimeString, DOT_DATE_TIME_OFFSET);
        return date;
    }

    /**
     * Returns null instead of throwing when the text does not fit the formatter. Out-of-range
     * fields such as month 13 throw IllegalFieldValueException, a subclass of
     * IllegalArgumentException, so they are swallowed here as well. Other exceptions are not
     * caught.
     */
    private static DateTime tryParse(String dateTimeString, DateTimeFormatter parser) {
        DateTime date = null;

        try {
            date = parser.parseDateTime(dateTimeString);
        } catch (IllegalArgumentException ignored) {
        }

        return date;
    }

    /** Prints timestamps for the server, as DateParser does. */
    public static final class DateParser {
        public static String format(DateTime dateTime) {
            // The name is written in full because, inside this nested class, a bare DateParser
            // would resolve to the nested class itself.
            return com.solnonia.vtlib.util.DateParser.format(dateTime);
        }
    }
}
