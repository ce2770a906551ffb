/*
 * Base for cached records: a type tag plus an index that each subclass parses from the last column
 * of its line.
 */
package com.caltafen.ble;

public class CachedRecord extends EldDataRecord {
    public CachedRecordType type;
    protected int index;

    public CachedRecord() {
        type = CachedRecordType.ELD_CACHED_DATA_RECORD_NONE;
        index = -1;
    }

    public CachedRecord(String data) {
        super(data);
    }
}
