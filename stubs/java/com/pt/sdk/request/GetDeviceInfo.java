// Stand-in for the Pacific Track SDK's GetDeviceInfo request (com.pt.sdk.request, SDK core missing from the tree).
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetDeviceInfo extends BaseRequest {
    public GetDeviceInfo() {
        super(Type.GET_DEVICE_INFO);
    }
}
