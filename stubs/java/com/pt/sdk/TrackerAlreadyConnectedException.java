// Stand-in for the Pacific Track SDK's TrackerAlreadyConnectedException (com.pt.sdk, SDK core missing from the tree).
package com.pt.sdk;

public class TrackerAlreadyConnectedException extends IllegalStateException {
    public TrackerAlreadyConnectedException(String message) {
        super(message);
    }
}
