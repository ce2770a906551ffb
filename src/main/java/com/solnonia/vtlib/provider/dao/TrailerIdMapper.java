package com.solnonia.vtlib.provider.dao;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps an asset to its id as text, for joining into the trailers_attached column.
 */
final class TrailerIdMapper extends Lambda<String> implements Function1<IAsset, String> {
    public static final TrailerIdMapper INSTANCE = new TrailerIdMapper();

    TrailerIdMapper() {
        super(1);
    }

    @Override
    public final String invoke(IAsset it) {
        return String.valueOf(it.getId());
    }
}
