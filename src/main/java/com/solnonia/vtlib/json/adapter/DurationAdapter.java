/*
 * Converts Joda Duration values to and from JSON strings in ISO-8601 form. For example, a
 * 90-second duration serializes as "PT90S", and the Duration string constructor parses that back
 * to 90000 milliseconds.
 */
package com.solnonia.vtlib.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.Duration;

public class DurationAdapter implements JsonDeserializer, JsonSerializer<Duration> {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseDuration(json, type, context);
    }

    public Duration parseDuration(JsonElement json, Type type, JsonDeserializationContext context) {
        return new Duration(json.getAsJsonPrimitive().getAsString());
    }

    public JsonElement serialize(Duration duration, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(duration.toString());
    }
}
