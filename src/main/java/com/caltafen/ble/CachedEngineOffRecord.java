/*
 * Parses a cached engine-off line. Column 1 becomes the label that getDriverId returns, column 2 a
 * long value, and column 3 the record index after its CR LF ending is removed. Either number
 * becomes 0 when it does not parse.
 */
package com.caltafen.ble;

public class CachedEngineOffRecord extends CachedRecord {
    private String label;
    private long timestamp2;

    public CachedEngineOffRecord() {
        type = CachedRecordType.ELD_CACHED_ENGINEOFF_RECORD;
    }

    public CachedEngineOffRecord(String data) {
        super(data);

        String[] columns = data.split(",");
        label = columns[1];

        try {
            timestamp2 = Long.parseLong(columns[2]);
        } catch (NumberFormatException e) {
            timestamp2 = 0;
        }

        try {
            index = Integer.parseInt(columns[3].replaceAll("\r\n", ""));
        } catch (NumberFormatException e) {
            index = 0;
        }
    }

    @Override
    public String getDriverId() {
        return label;
    }
}
