// Stand-in for the Pacific Track web-service TelemeteryMgt (com.pt.ws, SDK core missing from the tree): posts the
// device status after an upgrade; the stand-in keeps the last one instead of calling a server.
package com.pt.ws;

import com.pt.sdk.BaseStatus;

public final class TelemeteryMgt {
    public static BaseStatus lastPosted;

    private TelemeteryMgt() {
    }

    public static void post(String address, BaseStatus status, DeviceInfo deviceInfo) {
        lastPosted = status;
    }
}
