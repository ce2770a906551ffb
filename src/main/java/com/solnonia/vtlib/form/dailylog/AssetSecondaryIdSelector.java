package com.solnonia.vtlib.form.dailylog;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps an asset to its VIN, used for the tractor VIN field on the daily log.
 */
final class AssetSecondaryIdSelector extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetSecondaryIdSelector INSTANCE
            = new AssetSecondaryIdSelector();

    AssetSecondaryIdSelector() {
        super(1);
    }

    @Override
    public final String invoke(IAsset it) {
        return it.getVin();
    }
}
