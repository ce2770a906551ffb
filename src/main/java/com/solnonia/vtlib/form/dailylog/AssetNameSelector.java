package com.solnonia.vtlib.form.dailylog;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps an asset to its name, used as the asset name in the USA trailer and tractor lists.
 */
final class AssetNameSelector extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetNameSelector INSTANCE
            = new AssetNameSelector();

    AssetNameSelector() {
        super(1);
    }

    @Override
    public final String invoke(IAsset it) {
        return it.getName();
    }
}
