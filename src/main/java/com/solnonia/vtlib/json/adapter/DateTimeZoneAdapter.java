/*
 * Converts Joda DateTimeZone values to and from JSON strings by zone ID. Serialization writes
 * toString(), which for a Joda zone is its ID, and deserialization resolves that ID with
 * DateTimeZone.forID.
 */
package com.solnonia.vtlib.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTimeZone;

public class DateTimeZoneAdapter implements JsonDeserializer, JsonSerializer<DateTimeZone> {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseDateTimeZone(json, type, context);
    }

    public DateTimeZone parseDateTimeZone(JsonElement json, Type type, JsonDeserializationContext context) {
        // An ID that Joda does not recognise makes forID throw IllegalArgumentException, which
        // propagates out of deserialize.
        return DateTimeZone.forID(json.getAsJsonPrimitive().getAsString());
    }

    public JsonElement serialize(DateTimeZone dateTimeZone, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(dateTimeZone.toString());
    }
}
