package com.solnonia.vtlib.automatictransition;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.internal.Lambda;

/**
 * Maps an asset to its name for joining into the trailer numbers string.
 */
final class PowerOnAssetNames extends Lambda<String> implements kotlin.jvm.functions.Function1<IAsset, String> {

    public static final PowerOnAssetNames INSTANCE = new PowerOnAssetNames();

    @Override
    public final String invoke(IAsset it) {
        return it.getName();
    }

    PowerOnAssetNames() {
        // Arity 1: the function takes one asset.
        super(1);
    }
}
