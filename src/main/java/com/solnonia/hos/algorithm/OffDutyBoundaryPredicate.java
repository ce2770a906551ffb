/*
 * Predicate used with takeWhile in breakSpan to decide whether a history record still belongs to a
 * contiguous off-duty run.
 */
package com.solnonia.hos.algorithm;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import com.solnonia.hos.model.IDriverHistory;

final class OffDutyBoundaryPredicate extends Lambda implements Function1 {
    public static final OffDutyBoundaryPredicate INSTANCE = new OffDutyBoundaryPredicate();

    @Override
    public Object invoke(Object o) {
        return isOffDutyBoundary((IDriverHistory) o);
    }

    /**
     * True for generic off-duty or personal records, or for records whose last interval ends
     * exactly at the record's end.
     */
    public final boolean isOffDutyBoundary(IDriverHistory it) {
        return it.getEventType().isGenericOffDutyType() || it.isPersonal()
                || it.hasIntervals() && Intrinsics.areEqual(CollectionsKt.last(it.getIntervals()).getEnd(), it.getEndTimestamp());
    }

    OffDutyBoundaryPredicate() {
        super(1);
    }
}
