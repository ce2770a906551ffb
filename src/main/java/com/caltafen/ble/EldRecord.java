/*
 * Holds a raw line and its event type. The data constructor picks the type from the runtime class
 * of the object being built.
 */
package com.caltafen.ble;

public class EldRecord {
    private String data;
    private EldEventType type;

    EldRecord() {
        data = "";
        type = EldEventType.ELD_UNKNOWN;
    }

    EldRecord(String data) {
        this.data = data;
        // CachedRecord extends EldDataRecord, so it must be tested first; otherwise every cached
        // record would be typed as a data record.
        if (this instanceof CachedRecord) {
            type = EldEventType.ELD_CACHED_RECORD;
        } else if (this instanceof BufferRecord) {
            type = EldEventType.ELD_BUFFER_RECORD;
        } else if (this instanceof  EldDataRecord) {
            type = EldEventType.ELD_DATA_RECORD;
        }
    }

    public  EldEventType getType() {return type;};

}
