package com.solnonia.hos.algorithm;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.f.a.b;
import kotlin.f.b.m;

/**
 * Matches processed records; breakSpan uses it to filter its backward scan for the start of a
 * break run.
 */
final class ActiveRecordPredicate extends m implements b {
    public static final ActiveRecordPredicate INSTANCE = new ActiveRecordPredicate();

    @Override
    public Object a(Object o) {
        return isActiveRecord((IDriverHistory) o);
    }

    public final boolean isActiveRecord(IDriverHistory it) {
        return it.isProcessed();
    }

    ActiveRecordPredicate() {
        super(1);
    }
}
