package com.solnonia.vtlib.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Type adapter factory that strips the excluded fields from the delegate's
 * JSON tree and lets subclasses supply their values instead.
 */
public abstract class SelectiveTypeAdapterFactory<C> implements TypeAdapterFactory {
    
    private final List<String> fieldNames = new ArrayList<>();
    private final Class<C> rawType;
    
    public SelectiveTypeAdapterFactory(Class<C> rawType) {
        this.rawType = rawType;
    }

    /**
     * Handles only the exact raw type given to the constructor; subclasses of it fall through to
     * other factories because null is returned for them.
     */
    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return type.getRawType() == rawType
               ? (TypeAdapter<T>) createAdapter(gson, (TypeToken<C>) type)
               : null;
    }

    /**
     * Asks for the delegate with this factory skipped, so the wrapper does not call itself again
     * for the same type.
     */
    private TypeAdapter<C> createAdapter(final Gson gson, TypeToken<C> type) {
        //noinspection unchecked
        final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, (TypeToken) type);
        final TypeAdapter<JsonElement> elementAdapter
                = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<C>() {
            @Override
            public void write(JsonWriter out, C value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // Extract the fields to be excluded, so retaining what the subclass had set.
                Map<String, JsonElement> jsonExtracts = collectFields(value, fieldNames);

                // Write out the tree
                JsonElement tree = delegate.toJsonTree(value);

                restoreFields(tree, jsonExtracts);

                elementAdapter.write(out, tree);
            }

            @Override
            public C read(JsonReader in) throws IOException {
                // The JSON is read as a tree first so the excluded fields can be removed before
                // the delegate ever sees them.
                JsonElement tree = elementAdapter.read(in);
                if (tree.isJsonNull()) {
                    return null;
                }

                // Extract the fields to be excluded.
                Map<String, JsonElement> trimmedValues = extractFields(tree);

                // Create the object.
                C value = delegate.fromJsonTree(tree);

                // Restore subclass's settings.
                return applyFields(value, trimmedValues);
            }
        };
    }

    /**
     * Names are only appended, so calling this twice with the same name processes that field
     * twice, which does no harm.
     */
    protected final void exclude(String... fields) {
        Collections.addAll(fieldNames, fields);
    }

    /**
     * Returns a map from field name to the field's serialized tree. After this
     * method returns, the fields defined by {@code fieldNames} will be removed
     * from their respective serialized trees.
     */
    private Map<String, JsonElement> extractFields(JsonElement tree) {
        // The tree must be a JSON object; any other element makes getAsJsonObject throw.
        JsonObject json = tree.getAsJsonObject();

        Map<String, JsonElement> map = new HashMap<>();
        for (String fieldName : fieldNames) {
            if (json.get(fieldName) != null) {
                map.put(fieldName, json.get(fieldName));
            }
            // The field is removed even when it is absent or holds JSON null, so the delegate
            // never binds it.
            json.remove(fieldName);
        }
        return map;
    }

    /**
     * Applies the fields contained in {@code toRestore}. After this method
     * returns, the fields defined by {@code fieldNames} hold the values from
     * {@code toRestore}, or are absent if it has none.
     */
    private void restoreFields(JsonElement tree, Map<String, JsonElement> toRestore) {
        // The existing value is removed first so that a field with no entry in the map ends up
        // absent rather than keeping the delegate's value.
        JsonObject json = tree.getAsJsonObject();

        for (String fieldName : fieldNames) {
            json.remove(fieldName);

            JsonElement value = toRestore.get(fieldName);
            if (value != null) {
                json.add(fieldName, value);
            }
        }
    }

    /**
     * Returns a map holding the extracted values, possibly including null values.
     */
    protected Map<String, JsonElement> collectFields(C c, List<String> fieldNames) {
        return Collections.emptyMap();
    }

    /**
     * Takes the supplied values and applies them to the supplied object
     */
    protected C applyFields(C c, Map<String, JsonElement> toRestore) {
        return parseCustomFields(c, toRestore);
    }

    /**
     * What applyFields does unless a subclass overrides it: subclasses that read their excluded
     * fields override this one instead.
     */
    public C parseCustomFields(C c, Map<String, JsonElement> fields) {
        return c;
    }
}
