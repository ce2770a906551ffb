// Stand-in for the Pacific Track SDK's ControlFrame (com.pt.sdk, SDK core missing from the tree): a frame of a type
// ("R..." request, "S..." status) and key/value pairs, written to the tracker as "TYPE,key=value,...".
package com.pt.sdk;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ControlFrame {
    public final String mType;
    private final LinkedHashMap<String, String> mKV = new LinkedHashMap<>();

    protected ControlFrame(String type) {
        mType = type;
    }

    public Map<String, String> getKV() {
        return mKV;
    }

    public byte[] toBytes() {
        return toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads a frame written by toBytes: the type, then its key/value pairs. */
    static String[] parse(byte[] data, Map<String, String> kv) {
        String[] parts = new String(data, StandardCharsets.UTF_8).split(",");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) kv.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        return parts;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(mType);
        for (Map.Entry<String, String> e : mKV.entrySet()) sb.append(',').append(e.getKey()).append('=').append(e.getValue());
        return sb.toString();
    }
}
