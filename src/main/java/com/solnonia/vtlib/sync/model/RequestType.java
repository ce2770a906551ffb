/*
 * Enumerates sync request kinds, each tied to a lowercase name, and maps names back to constants
 * through a companion lookup that ignores case.
 */
package com.solnonia.vtlib.sync.model;

import kotlin.text.StringsKt;

public enum RequestType {
    INCREMENTAL_SYNC("change"),
    FULL_SYNC("full"),
    DELETE_FROM_GCM_MESSAGE("delete"),
    LOGIN("login");

    public static final RequestTypeCompanion Companion = new RequestTypeCompanion();

    public static RequestType fromString(String requestName) {
        return Companion.fromRequestName(requestName);
    }

    private final String requestName;

    RequestType(String requestName) {
        this.requestName = requestName;
    }

    public final String getRequestName() {
        return requestName;
    }

    public static final class RequestTypeCompanion {
        private RequestTypeCompanion() {
        }

        // Case-insensitive lookup; returns null when no type matches.
        public final RequestType fromRequestName(String requestName) {
            RequestType[] ats = values();
            // Scans constants in declaration order, so "Full" and "FULL" both give FULL_SYNC; the
            // request names are all distinct, so at most one can match.
            for (RequestType at : ats) {
                if (StringsKt.equals(at.getRequestName(), requestName, true)) {
                    return at;
                }
            }

            return null;
        }
    }
}
