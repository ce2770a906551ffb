// Stand-in for the Pacific Track SDK's Configuration (com.pt.sdk, SDK core missing from the tree): SDK properties.
package com.pt.sdk;

import java.util.HashMap;

public final class Configuration {
    public static final HashMap<String, Boolean> mBoolProps = new HashMap<>();
    public static final HashMap<String, Integer> mIntProps = new HashMap<>();
    public static final HashMap<String, String> mStringProps = new HashMap<>();

    static {
        mBoolProps.put("service.override.version", false);
        mIntProps.put("uart.kk.throttle", 20);
        mIntProps.put("uart.lp.throttle", 10);
    }

    private Configuration() {
    }
}
