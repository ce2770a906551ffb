// Stand-in for the Pacific Track SDK's RequestStatusMap (com.pt.sdk, SDK core missing from the tree): the status type
// that answers each request type ("RXX" is answered by "SXX").
package com.pt.sdk;

import java.util.HashMap;

public final class RequestStatusMap {
    public static final HashMap<String, String> REQ_STATUS_MAP = new HashMap<>();

    static {
        for (BaseRequest.Type t : BaseRequest.Type.values()) REQ_STATUS_MAP.put(t.value(), "S" + t.value().substring(1));
    }

    private RequestStatusMap() {
    }
}
