// Stand-in for the Pacific Track web-service DeviceInfo (com.pt.ws, SDK core missing from the tree): what the tracker
// reports about itself and its vehicle.
package com.pt.ws;

public class DeviceInfo {
    public String product;
    public String SN;
    public VersionInfo mvi;
    public VersionInfo bvi;
    public String VIN;
}
