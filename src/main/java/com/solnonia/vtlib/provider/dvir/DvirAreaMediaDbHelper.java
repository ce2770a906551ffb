package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.ProviderContract;

import kotlin.jvm.internal.Intrinsics;

public final class DvirAreaMediaDbHelper extends MediaDbHelper {

    public DvirAreaMediaDbHelper(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super(context, ProviderContract.DvirAreaMediaTable.Companion.getContentUri(), ProviderContract.DvirAreaMediaTable.Companion.getColumns());
    }
}
