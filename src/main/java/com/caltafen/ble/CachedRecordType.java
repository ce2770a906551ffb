/*
 * Tags the kind of a cached record, with none, unknown and not-found values beside the six record
 * kinds.
 */
package com.caltafen.ble;

public enum CachedRecordType {
    ELD_CACHED_DATA_RECORD_NONE,
    ELD_CACHED_POWERON_RECORD,
    ELD_CACHED_ENGINEON_RECORD,
    ELD_CACHED_ENGINEOFF_RECORD,
    ELD_CACHED_PERIODIC_RECORD,
    ELD_CACHED_MOTIONSTART_RECORD,
    ELD_CACHED_MOTIONSTOP_RECORD,
    ELD_CACHED_UNKNOWN,
    ELD_CACHED_NOT_FOUND,
}
