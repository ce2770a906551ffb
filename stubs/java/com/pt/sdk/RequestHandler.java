// Stand-in for the Pacific Track SDK's RequestHandler (com.pt.sdk, SDK core missing from the tree): handles a request
// the tracker sends.
package com.pt.sdk;

import android.content.Context;

public interface RequestHandler {
    void onRecv(Context context, BaseRequest request);
}
