package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.f.b.m;

/**
 * Keeps only driver histories marked as processed. It is used as the filter in eventTypeAt.
 */
final class DriverHistoryAutoFilter extends m implements kotlin.f.a.b_2 {
    public static final DriverHistoryAutoFilter INSTANCE;

    @Override
    public Object a(Object o) {
        return isAutomatic((IDriverHistory) o);
    }

    public final boolean isAutomatic(IDriverHistory it) {
        kotlin.f.b.l.b(it, "it");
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
