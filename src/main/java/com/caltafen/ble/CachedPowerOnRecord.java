/*
 * Parses a cached power-on line. Columns 1 and 2 are integers stored as day and month, column 3 is
 * a long tick count, and column 4 is the record index after its CR LF ending is removed. Any
 * number that fails to parse becomes 0. The no-argument form only sets the power-on type over the
 * base defaults.
 */
package com.caltafen.ble;

public class CachedPowerOnRecord extends CachedRecord {
    private int day;
    private int month;
    private long ticks;

    public CachedPowerOnRecord() {
        type = CachedRecordType.ELD_CACHED_POWERON_RECORD;
    }

    public CachedPowerOnRecord(String data) {
        super(data);

        String[] columns = data.split(",");

        try {
            day = Integer.parseInt(columns[1]);
        } catch (NumberFormatException e) {
            day = 0;
        }

        try {
            month = Integer.parseInt(columns[2]);
        } catch (NumberFormatException e) {
            month = 0;
        }

        try {
            ticks = Long.parseLong(columns[3]);
        } catch (NumberFormatException e) {
            ticks = 0;
        }
        try {
            index = Integer.parseInt(columns[4].replaceAll("\r\n", ""));
        } catch (NumberFormatException e) {
            index = 0;
        }
    }
}
