/*
 * Turns Joda-Time instants, dates and durations into display strings. Fixed patterns are held as
 * static formatters. formatDateTime builds a 12-hour and a 24-hour formatter from the patterns it
 * is given and picks one by a flag, and most time helpers pass their pattern pairs through it.
 * Each date and time printer switches to the device's default zone at call time. Several duration
 * printers first pass the value through helpers from DateTimeExtensionsKt before printing it as a
 * period.
 */
package com.solnonia.vtlib.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.Period;

import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

public final class DateFormatter {

    public static final DateFormatter INSTANCE = new DateFormatter();

    /**
     * This is year 10000 in the default zone, and ongoingEndTime reuses it as the end of an event
     * still going on, so it compares after any real timestamp.
     */
    public static final DateTime farFuture = new DateTime(10000, 1, 1, 0, 0);

    /**
     * A fixed, very long Duration of 100000 standard 24-hour days.
     */
    public static final Duration maxDuration = Duration.standardDays(100000L);

    private static final org.joda.time.format.DateTimeFormatter dayOfWeekMmDdFormat =
            org.joda.time.format.DateTimeFormat.forPattern("EEE MMM dd");

    private static final org.joda.time.format.DateTimeFormatter dayOfWeekMmDdYyFormat =
            org.joda.time.format.DateTimeFormat.forPattern("EEE MMM dd, yyyy");

    private static final org.joda.time.format.DateTimeFormatter dateTimeShortFormat =
            org.joda.time.format.DateTimeFormat.forPattern("d-MMM-yy HH:mm");

    /**
     * Each field gets a singular or plural suffix depending on whether its value is 1, and zero
     * fields are left out. For example, 1 hour 5 minutes prints as "1 hour 5 min " with a trailing
     * space.
     */
    private static final org.joda.time.format.PeriodFormatter tripTimeFormat =
            new org.joda.time.format.PeriodFormatterBuilder()
                    .appendDays().appendSuffix(" day ", " days ")
                    .appendHours().appendSuffix(" hour ", " hours ")
                    .appendMinutes().appendSuffix(" min ", " min ")
                    .appendSeconds().appendSuffix(" sec", " sec").toFormatter();

    /**
     * The separator appears only when both hours and minutes are printed: 90 minutes gives "1 hour
     * and 30 minutes", and 45 minutes gives "45 minutes".
     */
    private static final org.joda.time.format.PeriodFormatter hourMinFormat =
            new org.joda.time.format.PeriodFormatterBuilder()
                    .appendHours().appendSuffix(" hour", " hours")
                    .appendSeparator(" and ")
                    .appendMinutes().appendSuffix(" minute", " minutes")
                    .printZeroNever().toFormatter();

    private DateFormatter() { }

    public static DateTime getFarFuture() {
        return farFuture;
    }

    public static Duration getMaxDuration() {
        return maxDuration;
    }

    public static String formatDuration$default(DateFormatter formatter, Duration duration, boolean showSec, int mask, Object unused) {
        // Bit 2 of mask marks showSec as not supplied, so it falls back to false, the same as the
        // one-argument overload.
        if ((mask & 2) != 0) {
            showSec = false;
        }

        return formatter.formatDuration(duration, showSec);
    }

    public static String formatDuration(Duration duration) {
        return formatDuration(duration, false);
    }

    public static String formatDuration(Duration duration, boolean showSec) {
        // Hours and minutes always print with at least two digits, zero or not. So 90 minutes with
        // showSec false prints "01:30", and a zero duration prints "00:00". Hours do not wrap at
        // 24, because a Duration's period carries no days.
        org.joda.time.format.PeriodFormatterBuilder builder = (new org.joda.time.format.PeriodFormatterBuilder()).printZeroAlways().minimumPrintedDigits(2).appendHours().appendSeparator(":").printZeroAlways().minimumPrintedDigits(2).appendMinutes().appendSeparator(":");
        Duration dur;
        // In both branches, maxDuration is applied against ZERO. Only the branch without seconds
        // also passes the value through roundDurationToNearestMinute.
        if (showSec) {
            builder.printZeroAlways().minimumPrintedDigits(2).appendSeconds().appendSeparator(":");
            Duration zero = Duration.ZERO;
            dur = DateTimeExtensionsKt.maxDuration(duration, zero);
        } else {
            Duration zero = Duration.ZERO;
            dur = DateTimeExtensionsKt.roundDurationToNearestMinute(DateTimeExtensionsKt.maxDuration(duration, zero));
        }

        String result = builder.toFormatter().print(dur.toPeriod());
        return result;
    }

    public static String formatDateTime(String format12Hr, String format24Hr, DateTime dateTime, boolean format24Hour) {
        // Both patterns are parsed on every call, and the flag picks which one prints in the
        // device default zone. For example, formatTime gives "02:05 PM" or "14:05" for the same
        // instant in an English locale.
        org.joda.time.format.DateTimeFormatter format12 = org.joda.time.format.DateTimeFormat.forPattern(format12Hr);
        org.joda.time.format.DateTimeFormatter format24 = org.joda.time.format.DateTimeFormat.forPattern(format24Hr);
        String result;
        if (format24Hour) {
            result = format24.withZone(DateTimeZone.getDefault()).print(dateTime);
        } else {
            result = format12.withZone(DateTimeZone.getDefault()).print(dateTime);
        }

        return result;
    }

    public static String formatElapsed(Duration duration) {
        org.joda.time.format.PeriodFormatterBuilder builder = new org.joda.time.format.PeriodFormatterBuilder();
        // At one hour or more the string shows hours and minutes, so 1 h 2 min is "1h 2m". Under
        // an hour it shows minutes and two-digit seconds, so 5 min 7 s is "5m 07s".
        if (!duration.isShorterThan(Duration.standardHours(1L))) {
            builder.appendHours().appendSuffix("h ");
        }

        builder.printZeroAlways().appendMinutes().appendSuffix("m");
        if (duration.isShorterThan(Duration.standardHours(1L))) {
            builder.printZeroAlways().minimumPrintedDigits(2).appendLiteral(" ").appendSeconds().appendSuffix("s");
        }

        org.joda.time.format.PeriodFormatter formatter = builder.toFormatter();
        Duration zero = Duration.ZERO;
        String result = formatter.print(DateTimeExtensionsKt.maxDuration(duration, zero).toPeriod());
        return result;
    }

    public static String formatTime(DateTime dateTime, boolean format24Hour) {
        return formatDateTime("hh:mm a", "HH:mm", dateTime, format24Hour);
    }

    public static String formatTimeWithSeconds(DateTime dateTime, boolean format24Hour) {
        return formatDateTime("hh:mm:ss a", "HH:mm:ss", dateTime, format24Hour);
    }

    public static String formatDayOfWeekDate(LocalDate localDate) {
        String result = dayOfWeekMmDdFormat.withZone(DateTimeZone.getDefault()).print(localDate);
        return result;
    }

    /** The end time of an event that is still going on. */
    public static final DateTime ongoingEndTime = farFuture;

    /** The date as the log screens head it, e.g. "Tue Mar 03, 2020". */
    public static String formatDate(LocalDate date) {
        return formatDayOfWeekDateYear(date);
    }

    public static String formatDayOfWeekDateYear(LocalDate date) {
        String result = dayOfWeekMmDdYyFormat.withZone(DateTimeZone.getDefault()).print(date);
        return result;
    }

    public static String formatDateTimeWithZone(DateTime date, boolean format24h) {
        // The pattern "zzz" appends the zone's short name; formatDateTimeNoZone uses the same
        // layout without it.
        return formatDateTime("MM/dd/yyyy hh:mm:ss a zzz", "MM/dd/yyyy HH:mm:ss zzz", date, format24h);
    }

    public static String formatDateTimeNoZone(DateTime date, boolean format24h) {
        return formatDateTime("MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss", date, format24h);
    }

    public static String formatShortDateTime(DateTime dateTime) {
        String result = dateTimeShortFormat.withZone(DateTimeZone.getDefault()).print(dateTime);
        return result;
    }

    public static String formatDateTimeLong(DateTime dateTime, boolean format24Hour) {
        return formatDateTime("MMM dd, yyyy  hh:mm a", "MMM dd, yyyy  HH:mm", dateTime, format24Hour);
    }

    public static String formatTripTime(Duration timeWorked) {
        Period p = new Period(timeWorked);
        // normalizedStandard redistributes the period's fields before tripTimeFormat prints the
        // nonzero ones.
        String result = tripTimeFormat.print(p.normalizedStandard());
        return result;
    }

    public static String formatHoursMinutes(Duration duration) {
        // Rounding comes first because hourMinFormat prints no seconds.
        String result = hourMinFormat.print(DateTimeExtensionsKt.roundDurationToNearestMinute(duration).toPeriod());
        return result;
    }

    /** A time span as hours and minutes, the way the recap shows hours left. */
    public static String formatTime(Duration duration) {
        return formatHoursMinutes(duration);
    }
}
