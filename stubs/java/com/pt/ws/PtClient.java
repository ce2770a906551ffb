// Stand-in for the Pacific Track web-service PtClient (com.pt.ws, SDK core missing from the tree). It calls no server:
// every call answers with the response its caller set (by default 200 and an empty firmware list).
package com.pt.ws;

import android.net.Uri;

public class PtClient {
    public static PtResponse response = new PtResponse(200, "[]");

    private PtClient() {
    }

    public PtResponse get(String service, String query) {
        return response;
    }

    public PtResponse post(Uri uri, String body) {
        return response;
    }

    public static class ParamsBuilder {
        public ParamsBuilder(String apiKey) {
        }

        public PtClient build() {
            return new PtClient();
        }
    }
}
