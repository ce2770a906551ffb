/*
 * Provides one shared Kotlin one-argument function that reports whether a driver history is
 * processed, for use as a sequence filter predicate.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.internal.Lambda;
final class DriverHistoryAutoFilter extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final DriverHistoryAutoFilter INSTANCE;

    @Override
    public Object invoke(Object o) {
        // Casts without checking, so any argument that is not an IDriverHistory throws
        // ClassCastException.
        return isAutomatic((IDriverHistory) o);
    }

    public final boolean isAutomatic(IDriverHistory it) {
        // A null history throws here.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(it, "it");
        return it.isProcessed();
    }

    DriverHistoryAutoFilter() {
        super(1);
    }

    static {
        DriverHistoryAutoFilter filter = new DriverHistoryAutoFilter();
        INSTANCE = filter;
    }
}
