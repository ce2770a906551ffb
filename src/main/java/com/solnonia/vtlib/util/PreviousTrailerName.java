/*
 * Supplies names to joinToString in AssetManager.switchSessionAssets, which lists the co-driver
 * daily's attached trailers before " to trailer ". One stateless shared INSTANCE serves every
 * call, and invoke rejects a null trailer.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a previous trailer to its name for the "Switched trailer" remark.
 */
final class PreviousTrailerName extends Lambda<String> implements Function1<IAsset, String> {

    public static final PreviousTrailerName INSTANCE = new PreviousTrailerName();

    @Override
    public final String invoke(@NotNull IAsset trailer) {
        Intrinsics.checkParameterIsNotNull(trailer, "it");
        return trailer.getName();
    }

    PreviousTrailerName() {
        super(1);
    }
}
