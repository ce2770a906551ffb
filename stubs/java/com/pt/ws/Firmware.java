// Stand-in for the Pacific Track web-service Firmware (com.pt.ws, SDK core missing from the tree): one firmware file.
package com.pt.ws;

public class Firmware {
    public String model;
    public long type;
    public String url;
    public String versionLabel;
    public int versionLevel;
}
