/*
 * Predicate used as a sequence filter in breakSpan that keeps only processed history records.
 */
package com.solnonia.hos.algorithm;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import com.solnonia.hos.model.IDriverHistory;

final class ActiveRecordPredicate extends Lambda implements Function1 {
    public static final ActiveRecordPredicate INSTANCE = new ActiveRecordPredicate();

    @Override
    public Object invoke(Object o) {
        // The argument must be an IDriverHistory; any other type fails the cast.
        return isActiveRecord((IDriverHistory) o);
    }

    public final boolean isActiveRecord(IDriverHistory it) {
        return it.isProcessed();
    }

    ActiveRecordPredicate() {
        super(1);
    }
}
