/*
 * Parses a cached periodic line in which columns 1 to 12 hold position, motion, fuel, satellite,
 * GPS-quality, pressure and elapsed-time values, and column 13 holds the record index. Each number
 * that fails to parse is set to 0, and the rest of the record is still parsed. The six getters
 * override EldDataRecord's. EldDataRecord's constructor skips its own column parsing for cached
 * records, so callers that use the base type still read the values parsed here.
 */
package com.caltafen.ble;

public class CachedPeriodicRecord extends CachedRecord {
    private double odometer;
    private double latitude;
    private double longitude2;
    private double speed;
    private double altitude;
    private double fuelRate2;
    private int satellites;
    private int heading2;
    private int gpsQuality;
    private int hdop;
    private double pressure;
    private long elapsedMillis;

    /**
     * Fields start at zero; the type and the index come from the CachedRecord no-argument
     * constructor.
     */
    CachedPeriodicRecord() {
        odometer = 0.0;
        latitude = 0.0;
        longitude2 = 0.0;
        speed = 0.0;
        altitude = 0.0;
        fuelRate2 = 0.0;
        satellites = 0;
        heading2 = 0;
        gpsQuality = 0;
        hdop = 0;
        pressure = 0.0;
    }

    /**
     * Column 0 is never read. A line with fewer than fourteen columns throws
     * ArrayIndexOutOfBoundsException, which the NumberFormatException handlers do not catch.
     */
    CachedPeriodicRecord(String data) {
        super(data);
        String[] columns = data.split(",");

        try {
            odometer = Double.parseDouble(columns[1]);
        } catch (NumberFormatException e) {
            odometer = 0.0;
        }

        try {
            latitude = Double.parseDouble(columns[2]);
        } catch (NumberFormatException e) {
            latitude = 0.0;
        }

        try {
            longitude2 = Double.parseDouble(columns[3]);
        } catch (NumberFormatException e) {
            longitude2 = 0.0;
        }

        try {
            speed = Double.parseDouble(columns[4]);
        } catch (NumberFormatException e) {
            speed = 0.0;
        }

        try {
            altitude = Double.parseDouble(columns[5]);
        } catch (NumberFormatException e) {
            altitude = 0.0;
        }

        try {
            fuelRate2 = Double.parseDouble(columns[6]);
        } catch (NumberFormatException e) {
            fuelRate2 = 0.0;
        }

        try {
            satellites = Integer.parseInt(columns[7]);
        } catch (NumberFormatException e) {
            satellites = 0;
        }

        try {
            heading2 = Integer.parseInt(columns[8]);
        } catch (NumberFormatException e) {
            heading2 = 0;
        }

        try {
            gpsQuality = Integer.parseInt(columns[9]);
        } catch (NumberFormatException e) {
            gpsQuality = 0;
        }

        try {
            hdop = Integer.parseInt(columns[10]);
        } catch (NumberFormatException e) {
            hdop = 0;
        }

        try {
            pressure = Double.parseDouble(columns[11]);
        } catch (NumberFormatException e) {
            pressure = 0.0;
        }

        try {
            elapsedMillis = Long.parseLong(columns[12]);
        } catch (NumberFormatException e) {
            elapsedMillis = 0;
        }

        // The index is in the last column, which still carries the CR LF line ending; for example
        // "...,42\r\n" parses to 42.
        try {
            index = Integer.parseInt(columns[13].replaceAll("\r\n", ""));
        } catch (NumberFormatException e) {
            index = 0;
        }
    }

    @Override
    public double getOdometer() {
        return odometer;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        // Returns the value parsed from column 3, which shadows the base longitude field.
        return longitude2;
    }

    @Override
    public double getSpeed() {
        return speed;
    }

    @Override
    public double getAltitude() {
        return altitude;
    }

    @Override
    public double getFuelRate() {
        return fuelRate2;
    }
}
