/*
 * Converts Joda LocalDate values to and from JSON strings. toString() writes the ISO yyyy-MM-dd
 * form, which LocalDate.parse reads back. A string that parse cannot read throws rather than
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

import org.joda.time.LocalDate;

public class LocalDateAdapter implements JsonDeserializer, JsonSerializer<LocalDate> {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseLocalDate(json, type, context);
    }

    public LocalDate parseLocalDate(JsonElement json, Type type, JsonDeserializationContext context) {
        return LocalDate.parse(json.getAsJsonPrimitive().getAsString());
    }

    public JsonElement serialize(LocalDate localDate, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(localDate.toString());
    }
}
