package com.solnonia.vtlib.form.dailylog

import com.solnonia.hos.model.IAsset

/**
 * Notes followed by the VIN in parentheses.
 */
internal object AssetNameWithTypeMapper: Function1<IAsset, String> {
	override operator fun invoke(asset: IAsset): String = "${asset.notes} (${asset.vin})"
}
