// Stand-in for the IOSiX ELD library's EldSession (com.caltafen.ble, missing from the tree copy): holds the last
// record of each kind that RecordParser parsed, and the vehicle values the data line does not carry (VIN, RPM,
// firmware version), which its caller sets.
package com.caltafen.ble;

public final class EldSession {
    private static final EldSession instance = new EldSession();
    private EldDataRecord dataRecord = new EldDataRecord();
    private BufferRecord bufferRecord = new BufferRecord();
    private CachedRecord cachedRecord;
    private EldRecord fuelRecord = new EldRecord();
    private String vin = "";
    private double rpm;
    private String firmwareVersion = "";

    public static EldSession getInstance() {
        return instance;
    }

    public EldDataRecord getDataRecord() { return dataRecord; }
    public BufferRecord getBufferRecord() { return bufferRecord; }
    public CachedRecord getCachedRecord() { return cachedRecord; }
    public EldRecord getFuelRecord() { return fuelRecord; }

    void setDataRecord(EldDataRecord record) { dataRecord = record; }
    void setBufferRecord(BufferRecord record) { bufferRecord = record; }

    public String getVin() { return vin; }
    public double getRpm() { return rpm; }
    public String getFirmwareVersion() { return firmwareVersion; }

    public void setVehicle(String vin, double rpm, String firmwareVersion) {
        this.vin = vin;
        this.rpm = rpm;
        this.firmwareVersion = firmwareVersion;
    }
}
