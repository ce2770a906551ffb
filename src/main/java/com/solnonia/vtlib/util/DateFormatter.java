package com.solnonia.vtlib.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.ReadableDuration;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadablePartial;
import org.joda.time.ReadablePeriod;

import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

public final class DateFormatter {

    public static final DateFormatter INSTANCE = new DateFormatter();

    /**
     * A sentinel date in the year 10000, beyond any real record time.
     */
    private static final DateTime farFuture = new DateTime(10000, 1, 1, 0, 0);

    private static final Duration maxDuration = Duration.standardDays(100000L);

    private static final org.joda.time.e.b_2 dayOfWeekMmDdFormat =
            org.joda.time.e.a_2.a("EEE MMM dd");

    private static final org.joda.time.e.b_2 dayOfWeekMmDdYyFormat =
            org.joda.time.e.a_2.a("EEE MMM dd, yyyy");

    private static final org.joda.time.e.b_2 dateTimeShortFormat =
            org.joda.time.e.a_2.a("d-MMM-yy HH:mm");

    private static final org.joda.time.e.p tripTimeFormat =
            new org.joda.time.e.q()
                    .j().a(" day ", " days ")
                    .k().a(" hour ", " hours ")
                    .l().a(" min ", " min ")
                    .m().a(" sec", " sec").a();

    private static final org.joda.time.e.p hourMinFormat =
            new org.joda.time.e.q()
                    .k().a(" hour", " hours")
                    .d(" and ")
                    .l().a(" minute", " minutes")
                    .f().a();

    private DateFormatter() { }

    public final DateTime getFarFuture() {
        return farFuture;
    }

    public final Duration getMaxDuration() {
        return maxDuration;
    }

    /**
     * A default-argument bridge: bit 2 of the mask means showSec was not given, so it defaults to
     * false.
     */
    public static String formatDuration$default(DateFormatter formatter, Duration duration, boolean showSec, int mask, Object unused) {
        if ((mask & 2) != 0) {
            showSec = false;
        }

        return formatter.formatDuration(duration, showSec);
    }

    public final String formatDuration(Duration duration, boolean showSec) {
        // Zero-padded hours and minutes, e.g. 1h5m gives "01:05". The trailing ':' separator is
        // printed only between fields, so no colon appears at the end.
        org.joda.time.e.q builder = (new org.joda.time.e.q()).e().a(2).k().d(":").e().a(2).l().d(":");
        Duration dur;
        if (showSec) {
            builder.e().a(2).m().d(":");
            Duration zero = Duration.ZERO;
            // Negative durations are clamped to zero before formatting.
            dur = DateTimeExtensionsKt.maxDuration(duration, zero);
        } else {
            Duration zero = Duration.ZERO;
            // Without seconds the duration is rounded to the nearest minute, so 1:29:40 shows as
            // "01:30" rather than "01:29".
            dur = DateTimeExtensionsKt.roundDurationToNearestMinute(DateTimeExtensionsKt.maxDuration(duration, zero));
        }

        String result = builder.a().a((ReadablePeriod)dur.toPeriod());
        return result;
    }

    public final String formatDateTime(String format12Hr, String format24Hr, DateTime dateTime, boolean format24Hour) {
        org.joda.time.e.b_2 format12 = org.joda.time.e.a_2.a(format12Hr);
        org.joda.time.e.b_2 format24 = org.joda.time.e.a_2.a(format24Hr);
        String result;
        if (format24Hour) {
            // Both formats are printed in the device's default time zone, not the DateTime's own
            // zone.
            result = format24.a(DateTimeZone.getDefault()).a((ReadableInstant)dateTime);
        } else {
            result = format12.a(DateTimeZone.getDefault()).a((ReadableInstant)dateTime);
        }

        return result;
    }

    public final String formatElapsed(Duration duration) {
        org.joda.time.e.q builder = new org.joda.time.e.q();
        // At one hour or more the output is hours and minutes, e.g. "2h 5m". Under one hour it is
        // minutes and zero-padded seconds, e.g. "5m 07s".
        if (!duration.isShorterThan((ReadableDuration)Duration.standardHours(1L))) {
            builder.k().c("h ");
        }

        builder.e().l().c("m");
        if (duration.isShorterThan((ReadableDuration)Duration.standardHours(1L))) {
            builder.e().a(2).b(" ").m().c("s");
        }

        org.joda.time.e.p formatter = builder.a();
        Duration zero = Duration.ZERO;
        String result = formatter.a((ReadablePeriod)DateTimeExtensionsKt.maxDuration(duration, zero).toPeriod());
        return result;
    }

    public final String formatTime(DateTime dateTime, boolean format24Hour) {
        return formatDateTime("hh:mm a", "HH:mm", dateTime, format24Hour);
    }

    public final String formatTimeWithSeconds(DateTime dateTime, boolean format24Hour) {
        return formatDateTime("hh:mm:ss a", "HH:mm:ss", dateTime, format24Hour);
    }

    public final String formatDayOfWeekDate(LocalDate localDate) {
        String result = dayOfWeekMmDdFormat.a(DateTimeZone.getDefault()).a((ReadablePartial)localDate);
        return result;
    }

    public final String formatDayOfWeekDateYear(LocalDate date) {
        String result = dayOfWeekMmDdYyFormat.a(DateTimeZone.getDefault()).a((ReadablePartial)date);
        return result;
    }

    public final String formatDateTimeWithZone(DateTime date, boolean format24h) {
        return formatDateTime("MM/dd/yyyy hh:mm:ss a zzz", "MM/dd/yyyy HH:mm:ss zzz", date, format24h);
    }

    public final String formatDateTimeNoZone(DateTime date, boolean format24h) {
        return formatDateTime("MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss", date, format24h);
    }

    public final String formatShortDateTime(DateTime dateTime) {
        String result = dateTimeShortFormat.a(DateTimeZone.getDefault()).a((ReadableInstant)dateTime);
        return result;
    }

    public final String formatDateTimeLong(DateTime dateTime, boolean format24Hour) {
        return formatDateTime("MMM dd, yyyy  hh:mm a", "MMM dd, yyyy  HH:mm", dateTime, format24Hour);
    }

    public final String formatTripTime(Duration timeWorked) {
        Period p = new Period((ReadableDuration)timeWorked);
        // The duration is normalized first, so 90000 seconds prints as 1 day and 1 hour rather
        // than 25 hours.
        String result = tripTimeFormat.a((ReadablePeriod)p.normalizedStandard());
        return result;
    }

    public final String formatHoursMinutes(Duration duration) {
        // The duration is rounded to the nearest minute, and seconds are never shown.
        String result = hourMinFormat.a((ReadablePeriod)DateTimeExtensionsKt.roundDurationToNearestMinute(duration).toPeriod());
        return result;
    }
}
