package com.solnonia.hos.alerts;

import kotlin.f.b.l;
import kotlin.f.b.m;

import org.joda.time.Interval;
import org.joda.time.ReadableInterval;

// Cuts a personal use span down to its overlap with a record's window
final class PuIntervalClipper extends m implements kotlin.f.a.b_2 {
    /**
     * Window of the record the personal use spans are clipped to, fixed at construction.
     */
    final Interval interval;

    @Override
    public Object a(Object o) {
        return overlap((Interval) o);
    }

    /**
     * Returns null when there is no overlap, so it must run after PuIntervalFilter.
     */
    public final Interval overlap(Interval it) {
        l.b(it, "it");
        return it.overlap((ReadableInterval) this.interval);
    }

    PuIntervalClipper(Interval interval) {
        super(1);
        this.interval = interval;
    }
}
