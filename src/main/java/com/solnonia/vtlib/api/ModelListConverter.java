/*
 * Converts between JSON arrays and lists of one model class with Gson. It hands Gson a hand-built
 * List<modelClass> type so that elements are created as that class. fromResponse and parseResponse
 * both end in parseList, which reads the response body, turns JSON syntax errors into
 * VtParseException and closes the response; parseResponse also routes through Kotlin's
 * closeFinally. toRequestBody serializes a list into a JSON-typed request body.
 */
package com.solnonia.vtlib.api;

import com.google.gson.JsonSyntaxException;
import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.exceptions.VtParseException;

import java.io.Closeable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Converts lists of models to and from JSON.
 */
public class ModelListConverter<T extends IModel> implements ModelConverter<List<T>> {

    /**
     * Element class passed to Gson; it may be a subclass of T, and parsed elements are instances
     * of it.
     */
    private final Class<? extends T> modelClass;
    private final com.google.gson.Gson gson;

    public ModelListConverter(Class<? extends T> clazz, com.google.gson.Gson gson) {
        this.modelClass = clazz;
        this.gson = gson;
    }

    @Override
    public List<T> fromResponse(Response response) {
        return parseList(response);
    }

    @Override
    public List<T> parseResponse(Response response) {
        return parseListSafe(response);
    }

    @SuppressWarnings("unchecked")
    public List<T> parseList(Response response) {
        try {
            ResponseBody body = response.body();
            if (body != null) {
                return (List<T>) this.gson.fromJson(body.charStream(), new ModelListConverter.ParameterizedListType(this.modelClass));
            }
            // A response without a body yields an immutable empty list.
            List<T> empty = Collections.emptyList();
            return empty;
        } catch (JsonSyntaxException e) {
            throw rethrow(new VtParseException("Error parsing JSON.", e));
        } finally {
            // The response is closed on every path, including parse failure, so callers cannot
            // read it afterwards.
            response.close();
        }
    }

    public List<T> parseListSafe(Response response) {
        Closeable closeable = response;
        Throwable throwable = null;
        try {
            return this.parseList(response);
        } catch (Throwable throwable2) {
            throwable = throwable2;
            // Recording the throwable lets closeFinally attach any failure from close as
            // suppressed to it instead of replacing it.
            throw throwable2;
        } finally {
            kotlin.io.CloseableKt.closeFinally(closeable, throwable);
        }
    }

    @Override
    public RequestBody toRequestBody(List<T> data) {
        String json = this.toJson(data);
        RequestBody requestBody = RequestBody.create(com.solnonia.vtlib.network.VtHttpClient.Companion.getJsonMediaType(), json);
        return requestBody;
    }

    public final String toJson(List<T> data) {
        // Uses the same List<modelClass> type as parsing, so the output has the shape parseList
        // reads.
        String json = this.gson.toJson(data, new ModelListConverter.ParameterizedListType(this.modelClass));
        return json;
    }

    /**
     * Throws the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    /**
     * The type List&lt;X&gt; for Gson.
     */
    private static final class ParameterizedListType<X> implements ParameterizedType {

        /**
         * Reported by getActualTypeArguments, so Gson sees the type List<elementClass>.
         */
        private final Class<X> elementClass;

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{this.elementClass};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            // List is a top-level type, so there is no owner type.
            return null;
        }

        public ParameterizedListType(Class<X> wrapped) {
            this.elementClass = wrapped;
        }
    }
}
