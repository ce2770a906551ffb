/*
 * Checks the duration helpers the clocks use: picking the smallest of several limits, clamping a
 * negative time left at zero, and rounding to the nearest minute both as a Duration and in
 * DateFormatter's text.
 */
package com.solnonia.vtlib.util.extensions;

import static org.junit.Assert.assertEquals;

import com.solnonia.vtlib.util.DateFormatter;

import org.joda.time.Duration;
import org.junit.Test;

/** The remaining-time and duration helpers that the dashboard clocks rest on. */
public class DateTimeExtensionsTest {

    @Test
    public void clockShowsTheSmallestLimitAndNeverANegativeTimeLeft() {
        Duration drive = Duration.standardHours(3);
        Duration duty = Duration.standardMinutes(90);
        Duration cycle = Duration.standardHours(20);
        // Of 3 h, 90 min and 20 h, the 90-minute duty limit is the smallest.
        assertEquals(duty, DateTimeExtensionsKt.minDurationOf(drive, duty, cycle));
        // maxDuration of -5 min and zero returns zero, which is how a negative time left is
        // clamped.
        assertEquals(Duration.ZERO, DateTimeExtensionsKt.maxDuration(Duration.standardMinutes(-5), Duration.ZERO));
    }

    @Test
    public void durationsAreShownRoundedToTheNearestMinute() {
        // 1 h 29 min 40 s: 40 s is past the half minute, so it rounds up to 90 min and prints as
        // 01:30 rather than 01:29.
        Duration left = Duration.standardHours(1).plus(Duration.standardSeconds(29 * 60 + 40));
        assertEquals(Duration.standardMinutes(90), DateTimeExtensionsKt.roundDurationToNearestMinute(left));
        assertEquals("01:30", DateFormatter.formatDuration(left));
        // A negative duration prints as 00:00, with no minus sign.
        assertEquals("00:00", DateFormatter.formatDuration(Duration.standardMinutes(-3)));
    }
}
