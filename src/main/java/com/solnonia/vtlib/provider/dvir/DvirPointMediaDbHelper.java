/*
 * Binds the shared media data access to the DVIR point media table, which DvirPointProvider uses
 * for each point's attached media.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.ProviderContract;

import kotlin.jvm.internal.Intrinsics;

public final class DvirPointMediaDbHelper extends MediaDbHelper {

    public DvirPointMediaDbHelper(Context context) {
        super(context, ProviderContract.DvirPointMediaTable.getUri(), ProviderContract.DvirPointMediaTable.getColumns());
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
