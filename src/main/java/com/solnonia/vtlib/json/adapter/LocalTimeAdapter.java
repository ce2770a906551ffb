/*
 * Converts Joda LocalTime values to and from JSON strings. toString() writes the ISO HH:mm:ss.SSS
 * form, which LocalTime.parse reads back. A string that parse cannot read throws rather than
 * yielding a default.
 */
package com.solnonia.vtlib.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalTime;

public class LocalTimeAdapter implements JsonDeserializer, JsonSerializer<LocalTime> {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseLocalTime(json, type, context);
    }

    public LocalTime parseLocalTime(JsonElement json, Type type, JsonDeserializationContext context) {
        return LocalTime.parse(json.getAsJsonPrimitive().getAsString());
    }

    public JsonElement serialize(LocalTime localTime, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(localTime.toString());
    }
}
