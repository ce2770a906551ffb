// Stand-in for the Pacific Track SDK's TrackerNotFoundException (com.pt.sdk, SDK core missing from the tree).
package com.pt.sdk;

public class TrackerNotFoundException extends IllegalStateException {
    public TrackerNotFoundException(String message) {
        super(message);
    }
}
