package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.ProviderContract;

import kotlin.jvm.internal.Intrinsics;

public final class DvirPointMediaDbHelper extends MediaDbHelper {

    public DvirPointMediaDbHelper(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super(context, ProviderContract.DvirPointMediaTable.Companion.getContentUri(), ProviderContract.DvirPointMediaTable.Companion.getColumns());
    }
}
