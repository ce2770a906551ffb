/*
 * Parses a Bluetooth LE advertising (scan) record, stored as length-type-payload entries, into a
 * name, manufacturer data and a list of service UUIDs. parse builds an empty instance and runs
 * parseRecords. parseRecords walks the entries and passes each type and payload to parseRecord,
 * which hands it to the setter or UUID adder that fills the matching field. Every field starts
 * empty, so a record that fails partway still returns what was read before the failure.
 */
package com.garmelix.terminalio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Class to parse advertising data.
 */
class AdvertisingData {
    
    /**
     * True when the name came from a 0x08 record and false when it came from 0x09; only setName
     * sets it.
     */
    protected boolean encrypted;
    protected ArrayList<UUID> serviceUuids = new ArrayList<UUID>();
    protected String name = "";
    protected byte[] manufacturerData = new byte[0];

    /**
     * Call to parse raw advertising data.
     *
     * @param data advertising (scan) record
     * @return object with parsed data
     */
    public static final AdvertisingData parse(byte[] data) {
        AdvertisingData result = new AdvertisingData();
        // Any exception while parsing, such as a bad index, is logged rather than thrown, so
        // callers always get an object.
        try {
            result.parseRecords(data);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return result;
    }

    /**
     * Check if advertising data contain given service UUID.<br>
     *
     * @param uuid to check for
     * @return true if data contains the given UUID
     */
    public boolean containsUuid(UUID uuid) {
        // Linear scan using UUID.equals, so matching is by value.
        for (UUID du : serviceUuids) {
            if (du.equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    public final String getName() { return name; }

    public final byte[] getManufacturerData() { return manufacturerData; }

    // INTERNAL

    private AdvertisingData() {
    }

    protected void parseRecords(byte[] data) {
        int num = 0;
        while (true) {
            // The length byte counts the type byte plus the payload; it is read as a signed byte.
            int len = data[num++];
            if (len == 0 || num >= data.length)
                break;

            // Parsing stops unless at least one byte is left after this entry. Example: {3, 0x03,
            // 0x0F, 0x18, 0} passes (5 > 1+3), gives type 3 and payload {0x0F, 0x18}, then num
            // becomes 4 and the length 0 ends the loop.
            if (data.length <= num + len)
                break;

            int type = (int) data[num++] & 0xff;
            // The payload excludes the type byte, so it is len - 1 bytes long.
            byte[] recd = Arrays.copyOfRange(data, num, num + len - 1);
            parseRecord(type, recd);
            num += (len - 1);
        }
    }

    protected void parseRecord(int type, byte[] data) {
        switch (type) {
            case 0x8: // short name
                setName(data, true);
                break;

            case 0x9: // long name
                setName(data, false);
                break;

            case 0xff: // raw data
                setManufacturerData(data);
                break;

            case 0x2:
            case 0x3: // 16 bit UUIDS
                addUuid16(data);
                break;

            case 0x6:
            case 0x7: // 128 bit UUIDS
                addUuid128(data);
                break;
        }
    }

    // LSB FIRST
    protected void addUuid16(byte[] data)
    {
        // The two bytes are reversed into the Bluetooth base UUID, so the payload {0x0F, 0x18}
        // becomes 0000180f-0000-1000-8000-00805F9B34FB.
        StringBuilder sb = new StringBuilder();
        sb.append("0000");
        for (int n=0;n < 2;++n)
            sb.append(String.format("%02x", (int)data[1 - n] & 0xff));
        sb.append("-0000-1000-8000-00805F9B34FB");
        UUID id = UUID.fromString(sb.toString());
        serviceUuids.add(id);
    }

    // LSB FIRST
    protected void addUuid128(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        for (int n=0;n < 16;++n) {
            sb.append(String.format("%02x", (int)data[15 - n] & 0xff));
            // Hyphens after the 4th, 6th, 8th and 10th reversed bytes give the 8-4-4-4-12 UUID
            // text form.
            if (n == 3 || n == 5 || n == 7 || n == 9)
                sb.append('-');
        }
        UUID id = UUID.fromString(sb.toString());
        serviceUuids.add(id);
    }

    protected void setName(byte[] data, boolean enc) {
        try {
            // Each name entry replaces the previous one, so the last entry wins.
            name = new String(data, "UTF-8");
            encrypted = enc;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    protected void setManufacturerData(byte[] data) {
        manufacturerData = data;
    }
}
