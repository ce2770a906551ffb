// Stand-in for the Pacific Track web-service PtResponse (com.pt.ws, SDK core missing from the tree).
package com.pt.ws;

public class PtResponse {
    public final int mStatusCode;
    public final String mJson;

    public PtResponse(int statusCode, String json) {
        mStatusCode = statusCode;
        mJson = json;
    }
}
