/*
 * Converts Joda DateTime values to and from JSON strings. Serialization writes
 * DateTime.toString(), an ISO-8601 text with offset, and deserialization hands the primitive's
 * string back to the DateTime constructor.
 */
package com.solnonia.vtlib.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class DateTimeAdapter implements JsonDeserializer, JsonSerializer<DateTime> {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseDateTime(json, type, context);
    }

    public DateTime parseDateTime(JsonElement json, Type type, JsonDeserializationContext context) {
        // The element must be a JSON primitive, and a string that is not ISO-8601 makes the
        // DateTime constructor throw rather than return a default.
        return new DateTime(json.getAsJsonPrimitive().getAsString());
    }

    public JsonElement serialize(DateTime dateTime, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(dateTime.toString());
    }
}
