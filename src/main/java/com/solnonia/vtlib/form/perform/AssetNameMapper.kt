package com.solnonia.vtlib.form.perform

import com.solnonia.hos.model.IAsset

/**
 * Maps each asset to its name for the joined completion-note list.
 */
internal object AssetNameMapper : Function1<IAsset?, String> {
    override operator fun invoke(asset: IAsset?) = asset!!.name
}
