/*
 * Kotlin function object used as a sequence filter predicate: it casts its argument to a driver
 * history and accepts it only when isProcessed returns true.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DrivingRecordFilter extends Lambda implements Function1 {
    public static final DrivingRecordFilter INSTANCE = new DrivingRecordFilter();

    DrivingRecordFilter() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        return isDrivingRecord((IDriverHistory) o);
    }

    public final boolean isDrivingRecord(IDriverHistory history) {
        return history.isProcessed();
    }
}
