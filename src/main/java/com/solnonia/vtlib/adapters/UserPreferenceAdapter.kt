/*
 * Rewrites a UserPreference's stringVal during JSON conversion. On read, the incoming text is
 * handed to withStringValue2. On write, the output depends on the preference key: the vehicle and
 * trailer asset id preferences and the attached-trailer list have their local asset ids replaced
 * with asset server ids through AssetProvider, and every other preference writes its stored string
 * unchanged.
 */
package com.solnonia.vtlib.adapters

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.solnonia.vtlib.R
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory
import com.solnonia.vtlib.model.impl.PrefType
import com.solnonia.vtlib.model.impl.UserPreference
import com.solnonia.vtlib.provider.dao.AssetProvider

class UserPreferenceAdapter(private val context: Context, private val assetDbHelper: AssetProvider): SelectiveTypeAdapterFactory<Any>(UserPreference::class.java as Class<Any>) {

    init {
        // stringVal is the only key the read and write handlers act on.
        exclude("stringVal")
    }

    override fun applyFields(eldObject: Any, parsedJson: Map<String, JsonElement>): Any {
        return readFields(eldObject as UserPreference, parsedJson)
    }

    override fun collectFields(customObj: Any, exception: List<String>): Map<String, JsonElement> {
        return writeFields(customObj as UserPreference, exception)
    }

    protected fun readFields(userPref: UserPreference, map: Map<String, JsonElement>): UserPreference {

        for ((key, value) in map) {
            when (key) {
                "stringVal" ->  userPref.withStringValue2(value.asString)
            }
        }

        return userPref
    }

    protected fun writeFields(userPref: UserPreference, customFields: List<String>): Map<String, JsonElement> {
        val result = HashMap<String, JsonElement>()

        for (key in customFields) {
            when (key) {
                "stringVal" -> {
                    // Starts from the stored string, so any preference not matched below is
                    // written as it is.
                    var value = userPref.stringValue;

                    // Vehicle and trailer asset preferences of LONG type are replaced by the
                    // serverId of the asset found by ownerId; if none is found the stored string
                    // is kept.
                    if ( ((userPref.key == context.getString(R.string.key_prefs_vehicle_asset_id)) ||
                        (userPref.key ==  context.getString(R.string.key_prefs_trailer_asset_id)) ) &&
                        (userPref.prefType == PrefType.LONG_PREF)){
                        val asset = assetDbHelper.findById(userPref.longValue)
                        if(asset != null) {
                            value = asset.serverId.toString()
                        }
                    } else if (userPref.key == context.getString(R.string.key_prefs_attached_trailer_ids)) {
                        val assetIdsString = userPref.stringValue
                        // Only all-digit entries survive, so "12,x,,5" gives [12, 5]; the output
                        // lists serverId values of whatever assets the lookup returns, joined by
                        // commas.
                        val assetIds = assetIdsString.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                            .filter{  it.matches(Regex("^[0-9]+\$")) }.map{ it.toLong() }
                        // If the lookup returns no assets, joinToString gives an empty string, and
                        // that replaces the stored list in the output.
                        val assets = assetDbHelper.getAssetsByIds(assetIds)
                        value = assets.joinToString(",") { asset -> asset.serverId.toString() }
                    }

                    // The key is always written, even when the value is unchanged.
                    result[key] = JsonPrimitive(value)
                }
            }
        }

        return result
    }

}
