package com.solnonia.vtlib.util.extensions;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.util.DateFormatter;

import kotlin.f.b.l;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableDuration;
import org.joda.time.ReadableInstant;

public final class DateTimeExtensionsKt {
    public static final DateTime roundDownToSecond(DateTime roundDownToSecond) {
        l.b(roundDownToSecond, "$this$roundDownToSecond");
        DateTime withMillisOfSecond = roundDownToSecond.withMillisOfSecond(0);
        l.a((Object) withMillisOfSecond, "this.withMillisOfSecond(0)");
        return withMillisOfSecond;
    }

    public static final DateTime roundDownToMinute(DateTime roundDownToMinute) {
        l.b(roundDownToMinute, "$this$roundDownToMinute");
        DateTime withSecondOfMinute = roundDownToMinute.withMillisOfSecond(0).withSecondOfMinute(0);
        l.a((Object) withSecondOfMinute, "this.withMillisOfSecond(0).withSecondOfMinute(0)");
        return withSecondOfMinute;
    }

    public static final Duration roundDurationDownToMinute(Duration roundDownToMinute) {
        l.b(roundDownToMinute, "$this$roundDownToMinute");
        Duration minus = roundDownToMinute.minus((ReadableDuration) new Duration(roundDownToMinute.getMillis() % 60000));
        l.a((Object) minus, "this - Duration(this.millis % 60_000L)");
        return minus;
    }

    public static final Duration roundDurationToNearestMinute(Duration roundToNearestMinute) {
        l.b(roundToNearestMinute, "$this$roundToNearestMinute");
        Duration plus = roundToNearestMinute.plus((ReadableDuration) new Duration(30000));
        l.a((Object) plus, "d");
        return roundDurationDownToMinute(plus);
    }

    public static final DateTime minDateTime(DateTime a, DateTime b) {
        l.b(a, "a");
        l.b(b, "b");
        return a.compareTo((ReadableInstant) b) >= 0 ? b : a;
    }

    public static final DateTime maxDateTime(DateTime a, DateTime b) {
        l.b(a, "a");
        l.b(b, "b");
        return a.compareTo((ReadableInstant) b) <= 0 ? b : a;
    }

    public static final Duration minDuration(Duration a, Duration b) {
        l.b(a, "a");
        l.b(b, "b");
        return a.compareTo((ReadableDuration) b) >= 0 ? b : a;
    }

    public static final Duration minDurationOf(Duration... durations) {
        l.b(durations, "durations");
        if (!(durations.length == 0)) {
            Duration duration = durations[0];
            int lastIndex = kotlin.a.f.e(durations);
            for (int i = 1; i <= lastIndex; i++) {
                duration = minDuration(duration, durations[i]);
            }
            return duration;
        } else {
            throw new UnsupportedOperationException("Empty array can't be reduced.");
        }
    }

    public static final Duration maxDuration(Duration a, Duration b) {
        l.b(a, "a");
        l.b(b, "b");
        return a.compareTo((ReadableDuration) b) <= 0 ? b : a;
    }

    public static final boolean hasDrivenAtLeast(IDriverHistory history, Duration dur) {
        l.b(dur, "dur");
        return (history == null || l.a((Object) history.getWindowEnd(), (Object) DateFormatter.INSTANCE.getFarFuture()) || new Duration((ReadableInstant) history.getWindowStart(), (ReadableInstant) history.getWindowEnd()).compareTo((ReadableDuration) dur) < 0) ? false : true;
    }

}
