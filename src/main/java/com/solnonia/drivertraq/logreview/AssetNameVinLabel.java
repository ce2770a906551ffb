package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IAsset;

import kotlin.f.b.l;
import kotlin.f.b.m;

/**
 * Gives "name (licence plate)" for one asset, used for trailer lists outside the USA.
 */
final class AssetNameVinLabel extends m<String> implements kotlin.f.a.b_2<IAsset, String> {
    public static final AssetNameVinLabel INSTANCE = new AssetNameVinLabel();

    AssetNameVinLabel() {
        super(1);
    }

    @Override
    public final String a(IAsset asset) {
        l.b(asset, "asset");
        return asset.getName() + " (" + asset.getLicensePlate() + ")";
    }
}
