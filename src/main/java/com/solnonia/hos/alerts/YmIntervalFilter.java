package com.solnonia.hos.alerts;

import kotlin.f.b.l;
import kotlin.f.b.m;

import org.joda.time.Interval;
import org.joda.time.ReadableInterval;

// Keeps the yard move spans that overlap a record's window
final class YmIntervalFilter extends m implements kotlin.f.a.b_2 {
    /**
     * Window of the record whose yard move spans are being computed, fixed at construction.
     */
    final Interval interval;

    @Override
    public Object a(Object o) {
        return overlaps((Interval) o);
    }

    /**
     * The check is half-open, so spans that only touch the window are dropped.
     */
    public final boolean overlaps(Interval it) {
        l.b(it, "it");
        return it.overlaps((ReadableInterval) this.interval);
    }

    YmIntervalFilter(Interval interval) {
        super(1);
        this.interval = interval;
    }
}
