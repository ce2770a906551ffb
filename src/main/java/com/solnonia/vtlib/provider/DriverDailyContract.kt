/*
 * Gives Java code a static field holding ProviderContract.DriverDailyContract.CONTENT_URI.
 */
package com.solnonia.vtlib.provider

import android.net.Uri

/** The driver_daily table's content URI under the name SwitchEquipmentDialog imports. */
object DriverDailyContract {
    @JvmField
    val contentUri: Uri = ProviderContract.DriverDailyContract.CONTENT_URI
}
