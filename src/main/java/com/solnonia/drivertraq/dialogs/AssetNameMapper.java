package com.solnonia.drivertraq.dialogs;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Maps an asset to its name for the joined trailer list; a null asset fails the check.
 */
final class AssetNameMapper extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetNameMapper INSTANCE = new AssetNameMapper();

    AssetNameMapper() {
        super(1);
    }

    @Override
    public final String invoke(IAsset it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getName();
    }
}
