/*
 * Decodes the value of a Bluetooth GATT characteristic into a labelled text reading, choosing the
 * byte layout from the XirgoParam whose UUID matches the characteristic. The constructor does all
 * the work once; getParsedValue and toString then expose the result, and equality and hashing
 * depend on the UUID alone. Multi-byte fields are copied into a reversed buffer and read
 * big-endian, which amounts to reading the wire bytes little-endian.
 */
package com.solnonia.vtlib.vbus.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public class XirgoBtCharacteristic {
    private String paramName;
    private XirgoParam param;
    private UUID uuid;
    private String parsedValue;

    public XirgoBtCharacteristic(BluetoothGattCharacteristic btChar) {
        this.param = XirgoParam.getXirgoParamByUUID(btChar.getUuid().toString());

        // An unregistered UUID leaves param, name, UUID and parsed value all null.
        if (this.param == null)
            return;
        this.paramName = this.param.name();
        this.uuid = param.getUuid();

        byte[] value = btChar.getValue();

        // With no value, parsedValue stays null while the name and UUID are already set.
        if (value == null)
            return;

        // Multi-byte fields arrive little-endian and are reversed before decoding
        try {
            switch (this.param) {
                case TRUE_ODOMETER:
                case DERIVED_ODOMETER:
                    byte[] intValue = new byte[4];
                    for (int i = 0; i < 4; i++)
                        intValue[i] = value[3 - i];
                    // A signed 32-bit read scaled by 1000, e.g. bytes 10 27 00 00 reverse to
                    // 0x00002710 = 10000, giving 10.0.
                    int iValue = ByteBuffer.wrap(intValue).getInt();
                    double odometer = (double) iValue / 1000.0;
                    String label = (this.param == XirgoParam.TRUE_ODOMETER) ? "True Odometer" : "Derived Odometer";
                    this.parsedValue = label + ":" + odometer;
                    break;
                case VEHICLE_SPEED:
                    byte[] bValue2 = new byte[2];
                    for (int i = 0; i < 2; i++)
                        bValue2[i] = value[1 - i];
                    iValue = readBigEndianInt(bValue2, 0);
                    // Integer division drops the tenths: bytes 65 00 give 101, so the speed is 10.
                    int speed = iValue / 10;
                    this.parsedValue = "Vehicle Speed:" + speed;
                    break;
                // Fixed layout: bytes 0-3 time, 4-7 latitude, 8-11 longitude, 12 speed, 13-14
                // heading, 15-16 HDOP, 17 satellites, 18 lock status, so at least 19 bytes are
                // needed.
                case GPS_INFO:
                    byte[] bValue = new byte[4];
                    for (int i = 0; i < 4; i++)
                        bValue[i] = value[3 - i];
                    int unixTime = ByteBuffer.wrap(bValue).getInt();
                    this.parsedValue = "Unix Time:" + unixTime;

                    byte[] bValue3 = new byte[4];
                    for (int i = 0; i < 4; i++)
                        bValue3[i] = value[7 - i];
                    iValue = ByteBuffer.wrap(bValue3).getInt();
                    // Signed microdegrees, e.g. 45123456 becomes 45.123456; negative values stay
                    // negative.
                    double latitude = (double) iValue / 1E06;
                    this.parsedValue = this.parsedValue + "\nLatitude:" + latitude;

                    byte[] lonValue = new byte[4];
                    for (int i = 0; i < 4; i++)
                        lonValue[i] = value[11 - i];
                    iValue = ByteBuffer.wrap(lonValue).getInt();
                    double longitude = (double) iValue / 1E06;
                    this.parsedValue = this.parsedValue + "\nLongitude:" + longitude;
                    // Single bytes go through readBigEndianInt, so they read unsigned, from 0 to
                    // 255.
                    this.parsedValue = this.parsedValue + "\nGPS Speed:" + readBigEndianInt(new byte[]{value[12]}, 0);

                    byte[] headingValue = new byte[2];
                    for (int i = 0; i < 2; i++)
                        headingValue[i] = value[14 - i];
                    // Heading is in tenths, e.g. 0x0E10 = 3600 gives 360.0.
                    double heading = (double) readBigEndianInt(headingValue, 0) / 10.0;
                    this.parsedValue = this.parsedValue + "\nHeading:" + heading;

                    byte[] hdopValue = new byte[2];
                    for (int i = 0; i < 2; i++)
                        hdopValue[i] = value[16 - i];
                    double hdop = (double) readBigEndianInt(hdopValue, 0) / 10.0;
                    this.parsedValue = this.parsedValue + "\nHDOP:" + hdop;
                    this.parsedValue = this.parsedValue + "\nSatellites:" + readBigEndianInt(new byte[]{value[17]}, 0);
                    this.parsedValue = this.parsedValue + "\nGPS Lock Status:" + readBigEndianInt(new byte[]{value[18]}, 0);
                    break;
                case RPM:
                    byte[] rpmValue = new byte[4];
                    for (int i = 0; i < 4; i++)
                        rpmValue[i] = value[3 - i];
                    iValue = ByteBuffer.wrap(rpmValue).getInt();
                    this.parsedValue = "RPM:" + iValue;
                    break;
                case VIN:
                    // The raw bytes become text in the platform default charset.
                    this.parsedValue = "VIN:" + new String(value);
                    break;
                case ENGINE_HOURS:
                    byte[] hoursValue = new byte[4];
                    for (int i = 0; i < 4; i++)
                        hoursValue[i] = value[3 - i];
                    double hours = ByteBuffer.wrap(hoursValue).getInt();
                    this.parsedValue = "Engine Hours:" + hours;
                    break;
                case ENGINE_HOURS_SECONDS:
                    byte[] bValue4 = new byte[4];
                    for (int i = 0; i < 4; i++)
                        bValue4[i] = value[3 - i];
                    int iValue4 = ByteBuffer.wrap(bValue4).getInt();
                    this.parsedValue = "Engine Hours Seconds:" + iValue4;
                    break;
                case ENGINE_STATUS:
                    // This value is not reversed: its raw bytes are read most significant first,
                    // up to four of them.
                    this.parsedValue = "Engine Status:" + readBigEndianInt(btChar.getValue(), 0);
                    break;
                case VEHICLE_MOVING_INDICATOR:
                    this.parsedValue = "Vehicle Moving Indicator:" + readBigEndianInt(btChar.getValue(), 0);
                    break;
                default:
                    this.paramName = "unknown";
                    this.parsedValue = Arrays.toString(btChar.getValue());
            }

        } catch (Exception e) {
            Log.e("XirgoBtCharacteristic", "Error parsing " + this.param.toString());
        }
    }

    /**
     * Folds up to four bytes with the first byte most significant, masking each to unsigned;
     * shorter arrays give smaller values, e.g. {0x01, 0x2C} gives 300. Every call in this class
     * passes 0 as startPos.
     */
    private static int readBigEndianInt(byte[] bytes, int startPos) {
        int val = 0;
        int i = 0;
        while (i < 4 && i + startPos < bytes.length) {
            val <<= 8;
            val |= bytes[i] & 0xFF;
            i++;
        }

        return val;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) return true;
        if (another == null || getClass() != another.getClass()) return false;

        XirgoBtCharacteristic other = (XirgoBtCharacteristic) another;

        // Two characteristics are equal when their UUIDs match, whatever their decoded values.
        return this.uuid.equals(other.uuid);
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }

    @Override
    public String toString() {
        return "charName='" + this.paramName + "', charUUID=" + this.uuid + ", value=" + this.parsedValue + "}";
    }


    public XirgoParam getParam() {
        return this.param;
    }

    public String getParsedValue() {
        return this.parsedValue;
    }
}
