/*
 * Pairs a request type with a sync object type, rejecting null for either, and treats an ALL
 * object type as a wildcard when comparing.
 */
package com.solnonia.vtlib.sync.model;

import kotlin.jvm.internal.Intrinsics;

public final class ServerRequestParams {
    private final RequestType requestType;
    private final SyncObjectType objectType;

    public ServerRequestParams(RequestType requestType, SyncObjectType objectType) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(objectType, "objectType");
        this.requestType = requestType;
        this.objectType = objectType;
    }

    public final RequestType getRequestType() {
        return requestType;
    }

    public final SyncObjectType getObjectType() {
        return objectType;
    }

    // An ALL object type matches any other object type with the same request type.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerRequestParams)) return false;

        // True only when the request types are equal and either the object types are equal or this
        // instance's is ALL; the wildcard is one-sided, so (FULL_SYNC, ALL) equals (FULL_SYNC, a
        // specific type) but not the reverse.
        return !(objectType != ((ServerRequestParams) o).objectType && objectType != SyncObjectType.ALL
                || requestType != ((ServerRequestParams) o).requestType);

    }

    @Override
    public int hashCode() {
        int result = requestType.hashCode();
        result = 31 * result + objectType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ServerRequestParams(requestType=" + requestType + ", objectType=" + objectType + ")";
    }
}
