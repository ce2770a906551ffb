package com.solnonia.vtlib.form.dailylog

import com.solnonia.hos.model.IAsset

/**
 * Returns the VIN, used in the VIN column.
 */
internal object AssetVinMapper: Function1<IAsset, String> {
	override fun invoke(asset: IAsset): String = asset.vin
}
