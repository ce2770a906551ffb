/*
 * Gives Java code a static field holding ProviderContract.AssetContract.CONTENT_URI.
 */
package com.solnonia.vtlib.provider

import android.net.Uri

/** The asset table's content URI under the name SwitchEquipmentDialog imports. */
object AssetContract {
    @JvmField
    val contentUri: Uri = ProviderContract.AssetContract.CONTENT_URI
}
