package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IAsset;

import kotlin.f.b.l;
import kotlin.f.b.m;

/**
 * Gives an asset's name, used for US trailer and truck lists.
 */
final class AssetNotesLabel extends m<String> implements kotlin.f.a.b_2<IAsset, String> {
    public static final AssetNotesLabel INSTANCE = new AssetNotesLabel();

    AssetNotesLabel() {
        super(1);
    }

    @Override
    public final String a(IAsset it) {
        l.b(it, "it");
        return it.getName();
    }
}
