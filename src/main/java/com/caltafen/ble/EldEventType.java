/*
 * The top-level kinds a record can report through getType.
 */
package com.caltafen.ble;

public enum EldEventType {
    ELD_DATA_RECORD,
    ELD_BUFFER_RECORD,
    ELD_CACHED_RECORD,
    ELD_FUEL_RECORD,
    ELD_UNKNOWN,
}
