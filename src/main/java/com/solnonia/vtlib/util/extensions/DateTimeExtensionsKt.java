/*
 * Static helpers for Joda-Time values: they truncate instants and durations to whole seconds or
 * minutes, pick the earlier or later of two instants or the shorter or longer of two durations,
 * and test whether a driver-history window is closed and long enough. Nearest-minute rounding
 * shifts the value by half a minute and then reuses the truncation helper. minDurationOf folds its
 * arguments through minDuration. Every non-null parameter is checked with Intrinsics, which throws
 * on null.
 */
package com.solnonia.vtlib.util.extensions;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.util.DateFormatter;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class DateTimeExtensionsKt {
    /**
     * Only the millisecond field is cleared, so 10:15:42.873 becomes 10:15:42.000 in the same
     * zone.
     */
    public static final DateTime roundDownToSecond(DateTime roundDownToSecond) {
        Intrinsics.checkParameterIsNotNull(roundDownToSecond, "$this$roundDownToSecond");
        DateTime withMillisOfSecond = roundDownToSecond.withMillisOfSecond(0);
        Intrinsics.checkExpressionValueIsNotNull(withMillisOfSecond, "this.withMillisOfSecond(0)");
        return withMillisOfSecond;
    }

    public static final DateTime roundDownToMinute(DateTime roundDownToMinute) {
        Intrinsics.checkParameterIsNotNull(roundDownToMinute, "$this$roundDownToMinute");
        // Milliseconds are cleared and then seconds, so 10:15:42.873 becomes 10:15:00.000.
        DateTime withSecondOfMinute = roundDownToMinute.withMillisOfSecond(0).withSecondOfMinute(0);
        Intrinsics.checkExpressionValueIsNotNull(withSecondOfMinute, "this.withMillisOfSecond(0).withSecondOfMinute(0)");
        return withSecondOfMinute;
    }

    public static final Duration roundDurationDownToMinute(Duration roundDownToMinute) {
        Intrinsics.checkParameterIsNotNull(roundDownToMinute, "$this$roundDownToMinute");
        // Subtracts whatever lies past the last whole minute: 125500 ms leaves a remainder of
        // 5500, giving 120000 ms. Java's % keeps the sign, so -5000 ms gives 0, which truncates
        // toward zero.
        Duration minus = roundDownToMinute.minus(new Duration(roundDownToMinute.getMillis() % 60000));
        Intrinsics.checkExpressionValueIsNotNull(minus, "this - Duration(this.millis % 60_000L)");
        return minus;
    }

    public static final Duration roundDurationToNearestMinute(Duration roundToNearestMinute) {
        Intrinsics.checkParameterIsNotNull(roundToNearestMinute, "$this$roundToNearestMinute");
        // Adding 30000 ms before truncating rounds halves up: 89999 ms becomes 119999 and
        // truncates to 60000, while 90000 ms becomes 120000 and stays there.
        Duration plus = roundToNearestMinute.plus(new Duration(30000));
        Intrinsics.checkExpressionValueIsNotNull(plus, "d");
        return roundDurationDownToMinute(plus);
    }

    public static final DateTime minDateTime(DateTime a, DateTime b) {
        Intrinsics.checkParameterIsNotNull(a, "a");
        Intrinsics.checkParameterIsNotNull(b, "b");
        // On a tie, b is returned.
        return a.compareTo(b) >= 0 ? b : a;
    }

    public static final DateTime maxDateTime(DateTime a, DateTime b) {
        Intrinsics.checkParameterIsNotNull(a, "a");
        Intrinsics.checkParameterIsNotNull(b, "b");
        // On a tie, b is returned.
        return a.compareTo(b) <= 0 ? b : a;
    }

    public static final Duration minDuration(Duration a, Duration b) {
        Intrinsics.checkParameterIsNotNull(a, "a");
        Intrinsics.checkParameterIsNotNull(b, "b");
        return a.compareTo(b) >= 0 ? b : a;
    }

    public static final Duration minDurationOf(Duration... durations) {
        Intrinsics.checkParameterIsNotNull(durations, "durations");
        // Reduces left to right and keeps the shorter value at each step. An empty array throws
        // UnsupportedOperationException rather than returning a default.
        if (!(durations.length == 0)) {
            Duration duration = durations[0];
            int lastIndex = kotlin.collections.ArraysKt.getLastIndex(durations);
            for (int i = 1; i <= lastIndex; i++) {
                duration = minDuration(duration, durations[i]);
            }
            return duration;
        } else {
            throw new UnsupportedOperationException("Empty array can't be reduced.");
        }
    }

    public static final Duration maxDuration(Duration a, Duration b) {
        Intrinsics.checkParameterIsNotNull(a, "a");
        Intrinsics.checkParameterIsNotNull(b, "b");
        return a.compareTo(b) <= 0 ? b : a;
    }

    public static final boolean hasDrivenAtLeast(IDriverHistory history, Duration dur) {
        Intrinsics.checkParameterIsNotNull(dur, "dur");
        // Returns false when history is null, when its window end equals DateFormatter's
        // far-future value, or when the span from window start to end is shorter than dur. A
        // window exactly as long as dur counts as true.
        return (history == null || Intrinsics.areEqual(history.getWindowEnd(), DateFormatter.INSTANCE.getFarFuture()) || new Duration(history.getWindowStart(), history.getWindowEnd()).compareTo(dur) < 0) ? false : true;
    }

}
