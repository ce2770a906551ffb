// Stand-in for the Pacific Track web-service VersionInfo (com.pt.ws, SDK core missing from the tree).
package com.pt.ws;

public class VersionInfo {
    public final int level;
    public final String text;

    public VersionInfo(int level, String text) {
        this.level = level;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
