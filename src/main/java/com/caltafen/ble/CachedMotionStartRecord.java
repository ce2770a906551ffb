/*
 * A cached motion-start line, parsed with the same column layout as a periodic record.
 */
package com.caltafen.ble;

public class CachedMotionStartRecord extends CachedPeriodicRecord {
    CachedMotionStartRecord() {
        super();
    }

    CachedMotionStartRecord(String data) {
        super(data);
    }
}
