/*
 * Formats an asset as its name followed by its license plate in parentheses, as a stateless
 * function shared through INSTANCE. formatAssetList uses it for every country other than the USA,
 * with one asset per line.
 */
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
     * Builds "name (licensePlate)"; a null part is written as "null".
     */
    @Override
    public final String invoke(IAsset asset) {
        // For example, an asset named T12 with plate ABC123 gives T12 (ABC123).
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(asset.getName());
        stringBuilder.append(" (");
        stringBuilder.append(asset.getLicensePlate());
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
