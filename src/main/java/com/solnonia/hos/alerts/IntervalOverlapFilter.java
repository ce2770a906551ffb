package com.solnonia.hos.alerts;

import kotlin.f.b.l;
import kotlin.f.b.m;

import org.joda.time.Interval;
import org.joda.time.ReadableInterval;

// Keeps the intervals that overlap a record's window
final class IntervalOverlapFilter extends m implements kotlin.f.a.b_2 {
    /**
     * Window of the record whose intervals are being computed, fixed at construction.
     */
    final Interval interval;

    @Override
    public Object a(Object o) {
        return overlaps((Interval) o);
    }

    /**
     * The overlap check is half-open: intervals that only touch at an endpoint do not count.
     */
    public final boolean overlaps(Interval it) {
        l.b(it, "it");
        return it.overlaps((ReadableInterval) this.interval);
    }

    IntervalOverlapFilter(Interval interval) {
        super(1);
        this.interval = interval;
    }
}
