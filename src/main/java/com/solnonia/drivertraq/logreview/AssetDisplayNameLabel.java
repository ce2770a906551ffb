package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IAsset;

import kotlin.f.b.l;
import kotlin.f.b.m;

/**
 * Gives an asset's VIN, used for the truck VIN list.
 */
final class AssetDisplayNameLabel extends m<String> implements kotlin.f.a.b_2<IAsset, String> {
    public static final AssetDisplayNameLabel INSTANCE = new AssetDisplayNameLabel();

    AssetDisplayNameLabel() {
        super(1);
    }

    @Override
    public final String a(IAsset it) {
        l.b(it, "it");
        return it.getVin();
    }
}
