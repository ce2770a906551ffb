/*
 * Binds the shared media data access to the DVIR signature table's URI and column set. It adds no
 * behavior of its own.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.ProviderContract;

import kotlin.jvm.internal.Intrinsics;

public final class DvirAreaMediaDbHelper extends MediaDbHelper {

    public DvirAreaMediaDbHelper(Context context) {
        super(context, ProviderContract.DvirSignatureTable.getUri(), ProviderContract.DvirSignatureTable.getColumns());
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
