package com.solnonia.vtlib.form.dailylog

import com.solnonia.hos.model.IAsset

/**
 * The name followed by the licence plate in parentheses.
 */
internal object AssetNameWithTypeMapper: Function1<IAsset, String> {
	override operator fun invoke(asset: IAsset): String = "${asset.name} (${asset.licensePlate})"
}
