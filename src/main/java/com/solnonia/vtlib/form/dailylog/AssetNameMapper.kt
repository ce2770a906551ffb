package com.solnonia.vtlib.form.dailylog

import com.solnonia.hos.model.IAsset

/**
 * Displays an asset by its name field.
 */
internal object AssetNameMapper: Function1<IAsset, String> {
	override operator fun invoke(asset: IAsset): String = asset.name
}
