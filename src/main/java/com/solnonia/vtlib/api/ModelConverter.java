package com.solnonia.vtlib.api;

import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Converter of models to request bodies and from server responses.
 */
public interface ModelConverter<T> {
    /**
     * Turns a response into a model; implementations may also close it.
     */
    public T parseResponse(Response response);

    public T fromResponse(Response response);

    public RequestBody toRequestBody(T data);
}
