/*
 * Parses a twenty-column data line into engine state, driver id, position, motion, temperature, a
 * timestamp, fuel, engine-time parts, a fault code, voltage, status and remarks. Parsing runs only
 * when the type set by EldRecord is ELD_DATA_RECORD, so cached subclasses reach these fields with
 * Java defaults, and some of them override the getters. A numeric column that does not parse
 * becomes 0, and a timestamp that does not parse becomes the current time. VIN, RPM and firmware
 * version are read from the EldSession singleton.
 */
package com.caltafen.ble;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EldDataRecord extends EldRecord {
    private EngineState engineState;
    private String driverId;
    private double odometer;
    private double latitude;
    private double longitude;
    private double speed;
    private double altitude;
    private double heading;
    private double temperature;
    private Date timestamp;
    private double fuelLevel;
    private double fuelRate;
    private int hours;
    private int minutes;
    private int seconds;
    private int faultCode;
    private double voltage;
    private int status;
    private String remarks;

    /**
     * The no-argument form starts every field at a neutral value, with the engine off and the
     * timestamp set to the construction time.
     */
    EldDataRecord() {
        engineState = EngineState.ENGINE_OFF;
        driverId = "";
        odometer = 0.0;
        latitude = 0.0;
        longitude = 0.0;
        speed = 0.0;
        altitude = 0.0;
        heading = 0.0;
        temperature = 0.0;
        timestamp = new Date();
        fuelLevel = 0.0;
        fuelRate = 0.0;
        hours = 0;
        minutes = 0;
        seconds = 0;
        faultCode = 0;
        voltage = 0.0;
        status = 0;
        remarks = "";
    }

    EldDataRecord(String data) {
        super(data);
        // EldRecord's constructor set the type during super(data), so this check sees the decision
        // made from the runtime class.
        if(this.getType() == EldEventType.ELD_DATA_RECORD) {
            String[] columns = data.split(",");
            // Only the first column carries the "Data: " prefix. Removing it leaves the engine
            // flag as that column's first character.
            columns[0] = columns[0].replace("Data: ", "");

            try {
                // Any first character other than '1' means engine off. An empty column throws
                // StringIndexOutOfBoundsException, which is caught below and also gives engine
                // off.
                if(columns[0].charAt(0) == '1') {
                    engineState = EngineState.ENGINE_ON;
                } else {
                    engineState = EngineState.ENGINE_OFF;
                }
            } catch (Exception e) {
                engineState = EngineState.ENGINE_OFF;
            }

            // Columns up to index 19 are read directly, so a line with fewer than twenty columns
            // throws ArrayIndexOutOfBoundsException, which none of these handlers catch.
            // String.split also drops trailing empty columns, which shortens the array.
            driverId = columns[1];

            try {
                odometer = Double.parseDouble(columns[2]);
            } catch (NumberFormatException e) {
                odometer = 0.0;
            }

            try {
                latitude = Double.parseDouble(columns[3]);
            } catch (NumberFormatException e) {
                latitude = 0.0;
            }

            try {
                longitude = Double.parseDouble(columns[4]);
            } catch (NumberFormatException e) {
                longitude = 0.0;
            }
            try {
                speed = Double.parseDouble(columns[5]);
            } catch (NumberFormatException e) {
                speed = 0.0;
            }
            try {
                altitude = Double.parseDouble(columns[6]);
            } catch (NumberFormatException e) {
                altitude = 0.0;
            }

            try {
                heading = Double.parseDouble(columns[7]);
            } catch (NumberFormatException e) {
                heading = 0.0;
            }

            try {
                temperature = Double.parseDouble(columns[8]);
            } catch (NumberFormatException e) {
                temperature = 0.0;
            }
            try {
                // Columns 9 and 10, a date and a time, are joined by a space to match the pattern
                // MM/dd/yy HH:mm:ss. SimpleDateFormat reads them in the device's default time
                // zone.
                String dateStr = columns[9] + " " + columns[10];
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
                timestamp = format.parse(dateStr);
            } catch (ParseException e) {
                timestamp = new Date();
            }

            try {
                fuelLevel = Double.parseDouble(columns[11]);
            } catch (NumberFormatException e) {
                fuelLevel = 0.0;
            }

            try {
                fuelRate = Double.parseDouble(columns[12]);
            } catch (NumberFormatException e) {
                fuelRate = 0.0;
            }

            try {
                hours = Integer.parseInt(columns[13]);
            } catch (NumberFormatException e) {
                hours = 0;
            }

            try {
                minutes = Integer.parseInt(columns[14]);
            } catch (NumberFormatException e) {
                minutes = 0;
            }

            try {
                seconds = Integer.parseInt(columns[15]);
            } catch (NumberFormatException e) {
                seconds = 0;
            }

            try {
                faultCode = Integer.parseInt(columns[16]);
            } catch (NumberFormatException e) {
                faultCode = 0;
            }

            try {
                voltage = Double.parseDouble(columns[17]);
            } catch (NumberFormatException e) {
                voltage = 0.0;
            }

            try {
                status = Integer.parseInt(columns[18]);
            } catch (NumberFormatException e) {
                status = 0;
            }
            // Remarks are the last column, so the CR LF line ending is stripped from them.
            remarks = columns[19].replaceAll("\\r\\n", "");
        }
    }

    public String getDriverId() {
        return driverId;
    }

    public double getOdometer() {
        return odometer;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public Date getTimestamp() { return timestamp; }

    public double getSpeed() {
        return speed;
    }

    /** Engine hours from the hours, minutes and seconds columns. */
    public double getEngineHours() {
        // For example, 2 hours, 30 minutes and 36 seconds give 2 + 0.5 + 0.01 = 2.51 hours.
        return hours + minutes / 60.0 + seconds / 3600.0;
    }

    /** The record time in epoch milliseconds. */
    public long getGpsTimestamp() {
        return timestamp.getTime();
    }

    /** The data line carries no VIN, RPM or firmware version; the session holds them. */
    public String getVin() {
        // These values come from EldSession at call time, not from the moment the line was parsed.
        return EldSession.getInstance().getVin();
    }

    public double getRpm() {
        return EldSession.getInstance().getRpm();
    }

    public String getFirmwareVersion() {
        return EldSession.getInstance().getFirmwareVersion();
    }

    public double getFuelLevel() {
        return fuelLevel;
    }

    public double getFuelRate() {
        return fuelRate;
    }

    public String getRemarks() {return remarks; }
}
