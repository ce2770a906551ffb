/*
 * Binds the shared media data access to the DVIR form media table; DvirFormDbHelper calls it only
 * for template forms.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.ProviderContract;

import kotlin.jvm.internal.Intrinsics;

/**
 * Media stored against DVIR forms; model_reference_id holds the form's id.
 */
public final class DvirFormMediaDbHelper extends MediaDbHelper {

    public DvirFormMediaDbHelper(Context context) {
        super(context, ProviderContract.DvirFormMediaTable.getUri(), ProviderContract.DvirFormMediaTable.getColumns());
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
