/*
 * A cached motion-stop line, parsed with the same column layout as a periodic record.
 */
package com.caltafen.ble;

public class CachedMotionStopRecord extends CachedPeriodicRecord {
    CachedMotionStopRecord() {
        super();
    }

    CachedMotionStopRecord(String data) {
        super(data);
    }
}
