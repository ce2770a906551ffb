/*
 * Turns an IAsset into the text "name (licence plate)". For example, an asset named T12 with plate
 * ABC123 gives "T12 (ABC123)". The fragment's formatTrailerIds joins these with newlines for users
 * outside the USA.
 */
package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AssetNameVinLabel extends Lambda<String> implements kotlin.jvm.functions.Function1<IAsset, String> {
    public static final AssetNameVinLabel INSTANCE = new AssetNameVinLabel();

    AssetNameVinLabel() {
        super(1);
    }

    @Override
    public final String invoke(IAsset asset) {
        Intrinsics.checkParameterIsNotNull(asset, "asset");
        // Asset keeps the name behind getName() and the licence plate behind getLicensePlate().
        return asset.getName() + " (" + asset.getLicensePlate() + ")";
    }
}
