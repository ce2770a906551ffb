package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.ProviderContract;

import kotlin.jvm.internal.Intrinsics;

/**
 * Media of driver daily documents (table media_driver_daily_document), wired through the media helper
 * base.
 */
public final class DvirFormTableHelper extends MediaDbHelper {

    public DvirFormTableHelper(Context context) {
        super(context, ProviderContract.DriverDailyDocumentTable.getUri(), ProviderContract.DriverDailyDocumentTable.getColumns());
        // The null check runs only after the super call, so a null context reaches the base
        // constructor before this check can reject it.
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
