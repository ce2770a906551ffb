/*
 * Predicate that is true for an interval sharing time with the window captured at construction;
 * calculateHistory applies it before IntervalOverlapClipper so every clipped interval is non-null.
 */
package com.solnonia.hos.alerts;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import org.joda.time.Interval;
import org.joda.time.ReadableInterval;

// Keeps the intervals that overlap a record's window
final class IntervalOverlapFilter extends Lambda implements Function1 {
    final Interval interval;

    @Override
    public Object invoke(Object o) {
        return overlaps((Interval) o);
    }

    /**
     * Joda's overlaps is false for intervals that only touch end to start, so an interval ending
     * exactly at the window start is dropped.
     */
    public final boolean overlaps(Interval it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.overlaps((ReadableInterval) this.interval);
    }

    IntervalOverlapFilter(Interval interval) {
        super(1);
        this.interval = interval;
    }
}
