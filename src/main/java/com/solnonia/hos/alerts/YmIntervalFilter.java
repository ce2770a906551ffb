/*
 * Predicate that is true for a yard move span sharing time with the window captured at
 * construction; calculateHistory applies it before YmIntervalClipper so every clipped span is
 * non-null.
 */
package com.solnonia.hos.alerts;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import org.joda.time.Interval;
import org.joda.time.ReadableInterval;

// Keeps the yard move spans that overlap a record's window
final class YmIntervalFilter extends Lambda implements Function1 {
    final Interval interval;

    @Override
    public Object invoke(Object o) {
        return overlaps((Interval) o);
    }

    /**
     * Joda's overlaps is false for intervals that only touch end to start, so a span ending
     * exactly at the window start is dropped.
     */
    public final boolean overlaps(Interval it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.overlaps((ReadableInterval) this.interval);
    }

    YmIntervalFilter(Interval interval) {
        super(1);
        this.interval = interval;
    }
}
