package com.solnonia.vtlib.automatictransition;

import com.solnonia.hos.model.IAsset;

import kotlin.f.b.m;

/**
 * Maps an asset to its notes for joining into the trailer numbers string.
 */
final class PowerOffAssetNames extends m<String> implements kotlin.f.a.b_2<IAsset, String> {

    public static final PowerOffAssetNames INSTANCE = new PowerOffAssetNames();

    @Override
    public final String a(IAsset it) {
        return it.getNotes();
    }

    PowerOffAssetNames() {
        // Arity 1: the function takes one asset.
        super(1);
    }
}
