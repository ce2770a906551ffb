/*
 * Maps an IAsset to its VIN for Kotlin's joinToString. The fragment's formatTruckVins uses the
 * shared INSTANCE to build the comma-separated truck tractor VIN field.
 */
package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AssetDisplayNameLabel extends Lambda<String> implements kotlin.jvm.functions.Function1<IAsset, String> {
    public static final AssetDisplayNameLabel INSTANCE = new AssetDisplayNameLabel();

    AssetDisplayNameLabel() {
        super(1);
    }

    @Override
    public final String invoke(IAsset it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getVin();
    }
}
