/*
 * Converts JTS Geometry values to and from Well-Known Text strings. Serialization relies on
 * Geometry.toString() returning the WKT, and deserialization parses the string with a new
 * WKTReader for each call.
 */
package com.solnonia.vtlib.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.lang.reflect.Type;

public class GeometryAdapter implements JsonDeserializer, JsonSerializer<Geometry> {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseGeometry(json, type, context);
    }

    public Geometry parseGeometry(JsonElement json, Type type, JsonDeserializationContext context) {
        // Malformed WKT is not rethrown. The stack trace is printed and null is returned, so the
        // deserialized field ends up null instead of failing the whole parse.
        try {
            return new WKTReader().read(json.getAsJsonPrimitive().getAsString());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JsonElement serialize(Geometry geometry, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(geometry.toString());
    }
}
