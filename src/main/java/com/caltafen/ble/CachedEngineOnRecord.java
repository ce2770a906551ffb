/*
 * Parses a cached engine-on line the same way as engine-off: column 1 is the driver-id label,
 * column 2 a long, and column 3 the index without its CR LF. Unparsable numbers become 0, and the
 * no-argument form sets the base defaults before it sets the type.
 */
package com.caltafen.ble;

public class CachedEngineOnRecord extends CachedRecord {
    private String label;
    private long timestamp3;

    public CachedEngineOnRecord() {
        super();
        type = CachedRecordType.ELD_CACHED_ENGINEON_RECORD;
    }

    public CachedEngineOnRecord(String data) {
        super(data);

        String[] columns = data.split(",");
        label = columns[1];

        try {
            timestamp3 = Long.parseLong(columns[2]);
        } catch (NumberFormatException e) {
            timestamp3 = 0;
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
