/*
 * Converts four DriverHistory fields between JSON and the model by hand: a change requester id, a
 * vehicle asset reference and two comma-separated co-driver lists. On read, the vehicle's server
 * id is mapped to a local asset id through AssetProvider, and on write the local id is mapped
 * back, so both directions need the asset database. Keys with no meaningful value are left out of
 * the written JSON.
 */
package com.solnonia.vtlib.adapters

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory
import com.solnonia.vtlib.model.impl.DriverHistory
import com.solnonia.vtlib.provider.dao.AssetProvider

class DriverHistoryAdapter (private val assetDbHelper: AssetProvider): SelectiveTypeAdapterFactory<Any>(DriverHistory::class.java as Class<Any>) {

    init {
        exclude("assetId","changeRequestedBy","coDriverUserIds","coDriverUsernames")
    }

    override fun applyFields(eldObject: Any, parsedJson: Map<String, JsonElement>): Any {
        return readFields(eldObject as DriverHistory, parsedJson)
    }

    override fun collectFields(customObj: Any, exception: List<String>): Map<String, JsonElement> {
        return writeFields(customObj as DriverHistory, exception)
    }

    protected fun readFields(driverHistory: DriverHistory, map: Map<String, JsonElement>): DriverHistory {

        for ((key, value) in map) {
            // changeRequestedBy and assetId are read with asLong, so their JSON values must be
            // numeric.
            when (key) {
                "changeRequestedBy" -> driverHistory.changeRequestedBy = value.asLong
                "assetId" -> {
                    val assetId = value.asLong
                    // The incoming assetId is looked up as a server id, and the stored value is
                    // that asset's id; if no asset matches, vehicleAssetId is left
                    // unchanged.
                    val asset = assetDbHelper.findByServerId(assetId);
                    if (asset!= null) {
                        driverHistory.vehicleAssetId = asset.id
                    }
                }
                "coDriverUsernames" -> {
                    val coDriverUsernames = value.asString
                    // Blank entries are dropped before trimming, so "ann, ,bob" gives ["ann",
                    // "bob"], and the result replaces tags entirely.
                    driverHistory.tags = coDriverUsernames.split(",".toRegex()).filter{ it.isNotBlank() }.map{ it.trim() }
                }
                "coDriverUserIds" -> {
                    val coDriverUserIds = value.asString
                    // Each remaining entry must parse as a Long after trimming: "4, 7" gives [4,
                    // 7], while a non-numeric entry makes toLong throw NumberFormatException.
                    driverHistory.linkedIds = coDriverUserIds.split(",".toRegex()).filter{ it.isNotBlank() }.map{ it.trim().toLong() }
                }
            }
        }

        return driverHistory
    }

    protected fun writeFields(driverHistory: DriverHistory, customFields: List<String>): Map<String, JsonElement> {
        val result = HashMap<String, JsonElement>()

        for (key in customFields) {
            // changeRequestedBy is written only when positive. Lists are joined with bare commas,
            // so tags ["ann", "bob"] become "ann,bob", and an empty list omits its key.
            when (key) {
                "changeRequestedBy" -> if (driverHistory.changeRequestedBy > 0L) {result[key] = JsonPrimitive(driverHistory.changeRequestedBy)}
                "assetId" -> {
                    // Zero means no vehicle, so the key is omitted; otherwise the asset is looked
                    // up by local id and its serverId is written in place of an id.
                    if (driverHistory.vehicleAssetId != 0L){
                        val asset = assetDbHelper.findById(driverHistory.vehicleAssetId);
                        // If the local asset can no longer be found, the assetId key is omitted as
                        // well.
                        if (asset!= null) {
                            result[key] = JsonPrimitive(asset.serverId)
                        }
                    }
                }
                "coDriverUsernames" -> if (driverHistory.tags.isNotEmpty()) {result[key] = JsonPrimitive(driverHistory.tags.joinToString(","))}
                "coDriverUserIds" -> if (driverHistory.linkedIds.isNotEmpty()) {result[key] = JsonPrimitive(driverHistory.linkedIds.joinToString(","))}
            }
        }

        return result
    }

}
