package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a newly selected trailer to its name for the "Switched trailer" remark.
 */
final class NewTrailerName extends Lambda<String> implements Function1<IAsset, String> {

    public static final NewTrailerName INSTANCE = new NewTrailerName();

    @Override
    public final String invoke(@NotNull IAsset trailer) {
        Intrinsics.checkParameterIsNotNull(trailer, "it");
        return trailer.getName();
    }

    NewTrailerName() {
        super(1);
    }
}
