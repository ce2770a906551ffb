/*
 * Converts three CarrierInformation fields between JSON and the model by hand: carrierDotNumber,
 * state and country. applyFields copies parsed values onto an existing object, and collectFields
 * turns the requested keys back into JSON primitives.
 */
package com.solnonia.vtlib.adapters

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.State
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory
import com.solnonia.vtlib.model.impl.CarrierInformation

class CarrierInformationAdapter : SelectiveTypeAdapterFactory<Any>(CarrierInformation::class.java as Class<Any>) {

    init {
        // These are the only three keys that readFields and writeFields act on; any other key
        // passed to either is ignored.
        exclude("carrierDotNumber", "state", "country")
    }


    override fun applyFields(
        eldObject: Any,
        parsedJson: Map<String, JsonElement>
    ): Any {
        return readFields(eldObject as CarrierInformation, parsedJson)
    }


    override fun collectFields(customObj: Any, exception: List<String>): Map<String, JsonElement> {
        return writeFields(customObj as CarrierInformation, exception)
    }

    protected fun readFields(
        carrierInformation: CarrierInformation,
        map: Map<String, JsonElement>
    ): CarrierInformation {
        for ((key, value1) in map) {
            // Values are stored as read, except that carrierDotNumber is trimmed, so " 123 "
            // becomes "123"; state and country are matched by name through valueOf.
            when (key) {
                "carrierDotNumber" -> carrierInformation.carrierDotNumber = value1.asString.trim()
                "state" -> carrierInformation.state = State.valueOf(value1.asString)
                "country" -> carrierInformation.country = Country.valueOf(value1.asString)
            }
        }

        // This runs after the loop whether or not a country key was present, so a missing country
        // is taken from the parsed or existing state.
        if (carrierInformation.country == null) {
            carrierInformation.country = carrierInformation.state.country
        }

        return carrierInformation
    }

    protected fun writeFields(
        carrierInformation: CarrierInformation,
        customFields: List<String>
    ): Map<String, JsonElement> {
        val result = HashMap<String, JsonElement>()

        for (key in customFields) {
            // Each requested key is written as text, with state and country written as their
            // toString value.
            when (key) {
                "country" -> result[key] = JsonPrimitive(carrierInformation.country.toString())
                "state" -> result[key] = JsonPrimitive(carrierInformation.state.toString())
                "carrierDotNumber" -> result[key] = JsonPrimitive(carrierInformation.carrierDotNumber)
            }
        }

        return result
    }
}
