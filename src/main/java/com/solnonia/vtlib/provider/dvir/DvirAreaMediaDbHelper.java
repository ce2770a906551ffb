package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.ProviderContract;

import kotlin.jvm.internal.Intrinsics;

public final class DvirAreaMediaDbHelper extends MediaDbHelper {

    public DvirAreaMediaDbHelper(Context context) {
        super(context, ProviderContract.DvirAreaMediaTable.getUri(), ProviderContract.DvirAreaMediaTable.getColumns());
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
