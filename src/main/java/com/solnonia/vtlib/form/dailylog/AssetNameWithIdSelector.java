package com.solnonia.vtlib.form.dailylog;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetNameWithIdSelector extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetNameWithIdSelector INSTANCE
            = new AssetNameWithIdSelector();

    AssetNameWithIdSelector() {
        super(1);
    }

    /**
     * Builds "notes (vin)"; a null part is written as "null".
     */
    @Override
    public final String invoke(IAsset asset) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(asset.getNotes());
        stringBuilder.append(" (");
        stringBuilder.append(asset.getVin());
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
