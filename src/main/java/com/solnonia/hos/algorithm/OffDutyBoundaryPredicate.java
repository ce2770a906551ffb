package com.solnonia.hos.algorithm;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.f.a.b;
import kotlin.f.b.l;
import kotlin.f.b.m;

/**
 * Marks the records that bound an off-duty run in breakSpan: generic off-duty records, personal
 * records, and records whose last span reaches their end.
 */
final class OffDutyBoundaryPredicate extends m implements b {
    public static final OffDutyBoundaryPredicate INSTANCE = new OffDutyBoundaryPredicate();

    @Override
    public Object a(Object o) {
        return isOffDutyBoundary((IDriverHistory) o);
    }

    public final boolean isOffDutyBoundary(IDriverHistory it) {
        return it.getEventType().isGenericOffDutyType() || it.isPersonal()
                || it.hasIntervals() && l.a(kotlin.a.l.h(it.getIntervals()).getEnd(), it.getEndTimestamp());
    }

    OffDutyBoundaryPredicate() {
        super(1);
    }
}
