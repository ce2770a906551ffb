package com.solnonia.vtlib.util

import com.solnonia.hos.model.IAsset

/**
 * Maps an asset to its name, so it can be passed anywhere an (IAsset) -> String function is
 * expected.
 */
object AssetNameMapper: (IAsset) -> String {
    override fun invoke(asset: IAsset) = asset.name
}
