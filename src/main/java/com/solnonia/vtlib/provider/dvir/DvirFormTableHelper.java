package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.ProviderContract;

import kotlin.jvm.internal.Intrinsics;

/**
 * Helper for the DVIR form table, wired to that table's URI and MIME type through the media helper
 * base.
 */
public final class DvirFormTableHelper extends MediaDbHelper {

    public DvirFormTableHelper(Context context) {
        super(context, ProviderContract.DvirFormTable.getUri(), ProviderContract.DvirFormTable.getColumns());
        // The null check runs only after the super call, so a null context reaches the base
        // constructor before this check can reject it.
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
