package com.solnonia.vtlib.api;

/**
 * HTTP methods we use.
 */
public enum HttpMethod {
    /**
     * The HTTP verbs this API layer names.
     */
    GET,
    PUT,
    POST,
    DELETE
}
