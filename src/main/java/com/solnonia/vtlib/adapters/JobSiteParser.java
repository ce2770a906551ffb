/*
 * Customises JSON mapping of JobSite for its fields entry, a flat JSON object of name-to-value
 * pairs that it passes to exclude and handles itself. Reading copies each pair into the job site
 * with putField, turning JSON nulls into empty strings and other values into their string form.
 * Writing builds a JSON object from getFields, adding every value as a string property.
 */
package com.solnonia.vtlib.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.model.impl.JobSite;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kotlin.jvm.internal.Intrinsics;

public final class JobSiteParser extends SelectiveTypeAdapterFactory {

    public JobSiteParser() {
        super(JobSite.class);
        this.exclude("fields");
    }

    // Dispatches the untyped base signature to the typed overload.
    @Override
    public Object parseCustomFields(Object obj, Map map) {
        return parseCustomFields((JobSite) obj, map);
    }

    // Dispatches the untyped base signature to the typed overload.
    @Override
    public Map collectFields(Object obj, List list) {
        return getCustomFields((JobSite) obj, list);
    }

    protected JobSite parseCustomFields(JobSite jobSite, Map<String, ? extends JsonElement> map) {
        Intrinsics.checkParameterIsNotNull(jobSite, "jobSite");
        Intrinsics.checkParameterIsNotNull(map, "map");

        Iterator entryIterator = map.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Entry entry = (Entry) entryIterator.next();
            String name = (String) entry.getKey();
            JsonElement fieldElement = (JsonElement) entry.getValue();

            switch (name) {
                case "fields":
                    // fields must be a JSON object, or getAsJsonObject throws. Pairs are added one
                    // by one with putField, and fields set earlier on the job site are not cleared
                    // first.
                    Iterator fieldIterator = fieldElement.getAsJsonObject().entrySet().iterator();

                    while (fieldIterator.hasNext()) {
                        Entry fieldEntry = (Entry) fieldIterator.next();
                        String fieldName = (String) fieldEntry.getKey();
                        JsonElement fieldValueElement = (JsonElement) fieldEntry.getValue();

                        Intrinsics.checkExpressionValueIsNotNull(fieldName, "fieldName");
                        // Example: {"gate":"North","code":null,"floor":3} gives gate "North", code
                        // "" and floor "3"; a nested object or array value makes getAsString
                        // throw.
                        String fieldValue = fieldValueElement == null || fieldValueElement.isJsonNull() ? "" : fieldValueElement.getAsString();

                        Intrinsics.checkExpressionValueIsNotNull(fieldValue, "if (fieldValue == null) \u2026 else fieldValue.asString");
                        jobSite.putField(fieldName, fieldValue);
                    }
                    break;
            }
        }

        return jobSite;
    }

    protected Map<String, JsonElement> getCustomFields(JobSite jobSite, List<String> customFields) {
        Intrinsics.checkParameterIsNotNull(jobSite, "jobSite");
        Intrinsics.checkParameterIsNotNull(customFields, "customFields");
        Map map = new HashMap();

        for (String field : customFields) {
            switch (field) {
                case "fields":
                    JsonObject fieldsObject = new JsonObject();
                    Iterator fieldIterator = jobSite.getFields().entrySet().iterator();

                    while (fieldIterator.hasNext()) {
                        Entry entry = (Entry) fieldIterator.next();
                        // Values are always written as strings, so a floor read as the number 3
                        // goes back out as "3".
                        fieldsObject.addProperty((String) entry.getKey(), (String) entry.getValue());
                    }
                    // fields is always written, as an empty object when the job site has no
                    // fields.
                    map.put(field, fieldsObject);
                    break;
            }
        }

        return map;
    }
}
