/*
 * Maps an interval to its intersection with the window captured at construction; calculateHistory
 * uses it as the map step after IntervalOverlapFilter.
 */
package com.solnonia.hos.alerts;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import org.joda.time.Interval;
import org.joda.time.ReadableInterval;

// Cuts an interval down to its overlap with a record's window
final class IntervalOverlapClipper extends Lambda implements Function1 {
    final Interval interval;

    @Override
    public Object invoke(Object o) {
        return overlap((Interval) o);
    }

    /**
     * Joda's overlap returns null when the intervals share no time, so only intervals that pass
     * the matching filter should reach here.
     */
    public final Interval overlap(Interval it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.overlap((ReadableInterval) this.interval);
    }

    IntervalOverlapClipper(Interval interval) {
        super(1);
        this.interval = interval;
    }
}
