// Stand-in for the Pacific Track SDK's GetDeviceStatus request (com.pt.sdk.request, SDK core missing from the tree).
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetDeviceStatus extends BaseRequest {
    public GetDeviceStatus() {
        super(Type.GET_DEVICE_STATUS);
    }
}
