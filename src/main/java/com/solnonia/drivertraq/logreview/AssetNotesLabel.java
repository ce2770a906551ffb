/*
 * Maps an IAsset to its firmware version string. For USA users, the fragment's formatTrailerIds
 * joins these with ", " into the trailer ID and truck tractor ID fields.
 */
package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AssetNotesLabel extends Lambda<String> implements kotlin.jvm.functions.Function1<IAsset, String> {
    public static final AssetNotesLabel INSTANCE = new AssetNotesLabel();

    AssetNotesLabel() {
        super(1);
    }

    @Override
    public final String invoke(IAsset it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getFirmwareVersion();
    }
}
